/*
 * Stand-in del servidor AML Marble para pruebas y ensayos locales: no es Marble.
 * Exige la clave X-API-Key con que se inició, evalúa el trigger_object con dos reglas propias
 * y guarda en memoria los objetos ingestados, por tipo y object_id.
 */
package marble;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarbleStub {

    private static final Gson GSON = new Gson();
    // rule_id, nombre, campo del trigger_object que la dispara cuando vale "N/A", score_modifier
    private static final Object[][] RULES = {
            {"email_missing", "Correo no informado", "email", 40},
            {"country_missing", "País no informado", "country", 30}
    };

    private final String apiKey;
    private final HttpServer server;
    private final List<Map<String, Object>> decisions = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> ingested = new ConcurrentHashMap<>();

    public MarbleStub(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/decisions", this::handle);
        server.createContext("/ingestion/", this::handle);
        server.start();
    }

    /** Uso: MarbleStub puerto clave */
    public static void main(String[] args) throws IOException {
        new MarbleStub(Integer.parseInt(args[0]), args[1]);
    }

    public void stop() {
        server.stop(0);
    }

    /** Las consultas de decisión recibidas, en orden. */
    public List<Map<String, Object>> decisions() {
        return decisions;
    }

    /** El objeto ingestado bajo ese tipo y object_id, o null. */
    public Map<String, Object> ingested(String objectType, String objectId) {
        return ingested.get(objectType + "/" + objectId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> body = GSON.fromJson(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        int status;
        Object reply;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
            status = 401;
            reply = Map.of("message", "API key no válida");
        } else if (path.equals("/decisions")) {
            decisions.add(body);
            status = 200;
            // This stub ignores scenario_id and always applies the two RULES above, unlike Marble,
            // which evaluates the rules of the requested scenario.
            reply = decide((Map<String, Object>) body.get("trigger_object"));
        } else {
            ingested.put(path.substring("/ingestion/".length()) + "/" + body.get("object_id"), body);
            status = 201;
            reply = body;
        }
        String json = GSON.toJson(reply);
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + " " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Map<String, Object> decide(Map<String, Object> trigger) {
        int score = 0;
        List<Map<String, Object>> rules = new ArrayList<>();
        for (Object[] rule : RULES) {
            boolean result = "N/A".equals(trigger.get(rule[2]));
            int modifier = result ? (int) rule[3] : 0;
            score += modifier;
            rules.add(Map.of("rule_id", rule[0], "name", rule[1], "result", result, "score_modifier", modifier));
        }
        return Map.of("score", score, "rules", rules, "trigger_object", trigger);
    }
}
