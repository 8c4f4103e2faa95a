package cu.xetid.novabank.identity.aml.client.entity;

import com.google.gson.Gson;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Modelo genérico de un evento para Marble: su tipo de objeto y sus campos en orden.
 */
@Getter
@RequiredArgsConstructor
public class GenericEventModel {

    private static final Gson GSON = new Gson();

    private final String objectType;
    private final Map<String, Object> fields;

    /**
     * Escribe los campos como un único objeto JSON.
     */
    public String toJson() {
        // objectType is not part of the JSON. ingest() puts it only in the URL.
        return GSON.toJson(fields);
    }
}
