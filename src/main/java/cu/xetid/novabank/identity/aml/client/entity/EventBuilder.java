/*
 * Collects fields in a LinkedHashMap so the JSON keeps insertion order. A repeated key overwrites
 * the earlier value but keeps its first position. build passes this same map to the model, so
 * later additions also change models already built.
 */
package cu.xetid.novabank.identity.aml.client.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

/**
 * Construye un GenericEventModel campo a campo, en el orden en que se agregan.
 */
@RequiredArgsConstructor(staticName = "of")
public class EventBuilder {

    private final String objectType;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public EventBuilder with(String name, Object value) {
        fields.put(name, value);
        return this;
    }

    public EventBuilder withPayload(Map<String, Object> payload) {
        fields.putAll(payload);
        return this;
    }

    public GenericEventModel build() {
        return new GenericEventModel(objectType, fields);
    }
}
