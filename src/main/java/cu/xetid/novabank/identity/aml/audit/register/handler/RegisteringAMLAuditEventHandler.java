package cu.xetid.novabank.identity.aml.audit.register.handler;

import cu.xetid.novabank.identity.aml.audit.register.handler.utils.BundlePropertiesLoader;
import cu.xetid.novabank.identity.aml.audit.register.handler.utils.CountryCodeConverter;
import cu.xetid.novabank.identity.aml.audit.register.handler.utils.consts.ClaimUri;
import cu.xetid.novabank.identity.aml.client.NotifyAMLUseCase;
import cu.xetid.novabank.identity.aml.client.entity.DecisionResponse;
import cu.xetid.novabank.identity.aml.client.entity.EventBuilder;
import cu.xetid.novabank.identity.aml.client.entity.GenericEventModel;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.carbon.identity.core.bean.context.MessageContext;
import org.wso2.carbon.identity.event.event.Event;
import org.wso2.carbon.identity.event.handler.AbstractEventHandler;

/**
 * Runs on the identity event framework: it asks the AML service for a risk decision on the user,
 * sends the returned trigger object back for ingestion, and writes the score and the fired rules
 * into the user's claims.
 */
public class RegisteringAMLAuditEventHandler extends AbstractEventHandler {

    private static final Log log = LogFactory.getLog(RegisteringAMLAuditEventHandler.class);
    private static final String MARBLE_PROPS_FILE = "marble.properties";

    @Override
    public String getName() {
        return "RegisteringAMLAuditEventHandler";
    }

    @Override
    public int getPriority(MessageContext messageContext) {
        return 20;
    }

    @Override
    public void handleEvent(Event event) {
        // Every failure is caught and only logged, so an AML outage never aborts the event.
        try {
            // 1. Carga de Configuración
            Properties props = loadProperties(MARBLE_PROPS_FILE);

            // 2. Extracción de Datos
            Map<String, Object> eventProps = event.getEventProperties();
            // Claims come back as a new empty map when the event has none.
            Map<String, String> claims = getUserClaims(eventProps);

            // 3. Consulta de la decisión de riesgo
            GenericEventModel decisionModel = buildDecisionModel(props, eventProps, claims);
            NotifyAMLUseCase notifier = NotifyAMLUseCase.builder()
                    .apiKey(props.getProperty("aml.apiKey"))
                    .baseUrl(props.getProperty("aml.baseUrl"))
                    .decisionEndpoint(props.getProperty("aml.endpoints.decisions"))
                    .ingestEndpoint(props.getProperty("aml.endpoints.ingest"))
                    .build();

            // The decision must run before ingestion, because the ingest payload is the trigger
            // object this response returns.
            DecisionResponse decisionResponse = notifier.sendDecision(decisionModel);

            // 4. Ingesta del Objeto Disparador (Payload Directo)
            GenericEventModel ingestModel = buildIngestModel(props, decisionResponse);
            notifier.ingest(ingestModel);

            // Claims are written only after both calls succeed. If either call throws, the claims
            // stay as they were.
            updateClaims(claims, decisionResponse);
            // Puts the map back so a fresh map from getUserClaims ends up on the event.
            eventProps.put("USER_CLAIMS", claims);
            logSuccess(eventProps, props, ingestModel);

        } catch (Exception e) {
            // A missing API key also lands here, as a NullPointerException.
            log.error("Error enviando analíticas al AML: " + e.getMessage(), e);
        }
    }

    /*
     * =======================================================================================================
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::: AUXILIAR FUNCTIONS ::::::::::::::::::::::::::::::::
     * =======================================================================================================
     */

    private Properties loadProperties(String fileName) {
        BundlePropertiesLoader.setLogger(log);
        Properties props = BundlePropertiesLoader.loadProperties(fileName);
        // The loader returns empty properties on a missing file, so this is the only place where a
        // missing configuration stops the handler.
        Objects.requireNonNull(props.getProperty("aml.apiKey"), "AML API Key es obligatoria");
        return props;
    }

    private Map<String, String> getUserClaims(Map<String, Object> eventProps) {
        // getOrDefault still returns null when the key is present with a null value, hence the
        // second check.
        Map<String, String> claims = (Map<String, String>) eventProps.getOrDefault("USER_CLAIMS", new HashMap<>());
        return claims != null ? claims : new HashMap<>();
    }

    /**
     * Construye el JSON para consultar la decisión de riesgo.
     */
    private GenericEventModel buildDecisionModel(Properties props, Map<String, Object> eventProps, Map<String, String> claims) {
        // 1. Usamos el Map para construir el trigger_object exacto que pide la Decisión
        Map<String, Object> trigger = new HashMap<>();

        // Extraemos los valores disparadores usando el método getRequestValueOfClaim para cada claim específico
        String username = (String) eventProps.get("user-name");
        trigger.put("object_id", username);

        trigger.put("email", getRequestValueOfClaim(eventProps, ClaimUri.EMAIL));
        trigger.put("phone_number", getRequestValueOfClaim(eventProps, ClaimUri.MOBILE));
        // A missing part appears literally, e.g. "Ana N/A".
        trigger.put("full_name", getRequestValueOfClaim(eventProps, ClaimUri.GIVEN_NAME)
                + " " + getRequestValueOfClaim(eventProps, ClaimUri.LAST_NAME));
        trigger.put("entity_type", "natural");

        // Obtener el país como String y convertirlo a código alpha-3
        String country = getRequestValueOfClaim(eventProps, ClaimUri.COUNTRY);
        // Stays "N/A" when the country is missing or unresolvable.
        trigger.put("country", CountryCodeConverter.getAlpha3Code(country));

        // Formatear la fecha actual en formato yyyy-MM-dd HH:mm:ss
        String timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(new Date().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        // Server-default zone, with no offset in the string.
        trigger.put("updated_at", timestamp);

        // 2. Construimos el objeto GenericEventModel usando el Builder inyectando el Map directamente
        return EventBuilder.of(props.getProperty("aml.model.objectType"))
                .with("object_type", props.getProperty("aml.model.objectType"))
                .with("scenario_id", props.getProperty("aml.model.scenarioId"))
                .with("trigger_object", trigger)
                .build();
    }


    /**
     * Construye el JSON para registrar los datos reales devueltos por el AML.
     * Respeta los nombres de campos devueltos por el servidor.
     */
    private GenericEventModel buildIngestModel(Properties props, DecisionResponse response) {
        // Mapeo dinámico: Tomamos el payload exacto que nos devolvió el AML y lo enviamos de vuelta
        return EventBuilder.of(props.getProperty("aml.model.objectType"))
                .withPayload(response.getTriggerObject())
                .build();
    }

    private void updateClaims(Map<String, String> claims, DecisionResponse response) {
        claims.put(ClaimUri.AML_SCORE, String.valueOf(response.getScore()));

        // Only rules whose result is true are listed, e.g. "r1,r3". No matches gives an empty
        // string.
        String appliedRules = response.getRules().stream()
                .filter(DecisionResponse.Rule::isResult)
                .map(DecisionResponse.Rule::getId)
                .collect(Collectors.joining(","));

        claims.put(ClaimUri.AML_RULES_APPLIED, appliedRules);
    }

    private void logSuccess(Map<String, Object> eventProps, Properties props, GenericEventModel ingestModel) {
        String username = (String) eventProps.get("user-name");
        // Exact, case-sensitive match, so "TRUE" leaves debug off. With debug on, the full ingest
        // payload is logged.
        boolean debugMode = props.getProperty("debug", "false").equals("true");

        String logMsg = "Analíticas enviadas al AML con éxito para el usuario " + username + ".";
        if (debugMode) {
            logMsg += " Datos: " + ingestModel.toJson();
        }

        log.info(logMsg);
    }

    /**
     * Obtiene el valor de un claim del usuario desde las propiedades del evento.
     */
    private String getRequestValueOfClaim(Map<String, Object> eventProperties, String claimUri) {
        // La clave usada por WSO2 para los claims accesibles en las notificaciones.
        final String USER_CLAIMS_KEY = "USER_CLAIMS";

        // 1. Obtener el Mapa de Claims de las propiedades del evento.
        Object userClaims = eventProperties.get(USER_CLAIMS_KEY);

        // 2. Verificar si el objeto es un Mapa (instanceof).
        if (userClaims instanceof Map) {
            // 3. Realizar el casting al Map<String, String> conocido.
            Map<String, String> userClaimsMap = (Map<String, String>) userClaims;

            // 4. Obtener el valor usando la URI del Claim. Usamos getOrDefault para manejo de nulls.
            return userClaimsMap.getOrDefault(claimUri, ClaimUri.NOT_AVAILABLE);
        }

        // 5. En caso de que los Claims de Usuario no estén disponibles, devolver el valor por defecto.
        return ClaimUri.NOT_AVAILABLE;
    }
}
