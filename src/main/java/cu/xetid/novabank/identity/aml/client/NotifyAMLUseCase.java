/*
 * Sends a GenericEventModel as JSON to a Marble AML server. Decision requests have their reply
 * parsed into a DecisionResponse. Ingestion requests go to a path suffixed with the model's object
 * type, and their reply body is dropped. Both go through post, which adds the API key header and
 * turns a non-2xx status into an IOException. All instances share one HTTP client and one Gson.
 */
package cu.xetid.novabank.identity.aml.client;

import com.google.gson.Gson;
import cu.xetid.novabank.identity.aml.client.entity.DecisionResponse;
import cu.xetid.novabank.identity.aml.client.entity.GenericEventModel;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import lombok.Builder;

/**
 * Cliente HTTP del servidor AML Marble: consulta de decisiones e ingesta de objetos.
 */
@Builder
public class NotifyAMLUseCase {

    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
    private static final Gson GSON = new Gson();

    private final String apiKey;
    private final String baseUrl;
    private final String decisionEndpoint;
    private final String ingestEndpoint;

    /**
     * Pide a Marble la decisión de riesgo del modelo.
     */
    public DecisionResponse sendDecision(GenericEventModel model) throws IOException, InterruptedException {
        return GSON.fromJson(post(baseUrl + decisionEndpoint, model), DecisionResponse.class);
    }

    /**
     * Ingesta el modelo en Marble bajo su tipo de objeto.
     */
    public void ingest(GenericEventModel model) throws IOException, InterruptedException {
        post(baseUrl + ingestEndpoint + "/" + model.getObjectType(), model);
    }

    private String post(String url, GenericEventModel model) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("X-API-Key", apiKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(model.toJson()))
                .build();
        HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division keeps the hundreds digit: 201 gives 2 and passes, while 401 gives 4 and
        // throws, so a rejected key reaches callers as an IOException.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Marble respondió con estado " + response.statusCode() + " en " + url);
        }
        return response.body();
    }
}
