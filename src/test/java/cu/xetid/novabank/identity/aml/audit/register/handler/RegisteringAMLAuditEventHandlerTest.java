/*
 * Runs the registration handler against a MarbleStub on the port from aml.baseUrl in
 * marble.properties. Each test starts the stub and fires a PRE_ADD_USER event carrying a mutable
 * claims map, then reads the claims the handler wrote. @AfterEach stops the stub so the next test
 * can bind the same port.
 */
package cu.xetid.novabank.identity.aml.audit.register.handler;

import static cu.xetid.novabank.identity.aml.audit.register.handler.utils.consts.ClaimUri.*;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cu.xetid.novabank.identity.aml.audit.register.handler.utils.BundlePropertiesLoader;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import marble.MarbleStub;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.wso2.carbon.identity.event.IdentityEventConstants;
import org.wso2.carbon.identity.event.event.Event;

class RegisteringAMLAuditEventHandlerTest {

    private static final Properties PROPS = BundlePropertiesLoader.loadProperties("marble.properties");
    /**
     * URI.getPort returns -1 when no port is written, so aml.baseUrl must include an explicit one.
     */
    private static final int PORT = URI.create(PROPS.getProperty("aml.baseUrl")).getPort();

    private MarbleStub marble;

    @AfterEach
    void stopMarble() {
        marble.stop();
    }

    @Test
    void registrationGetsMarbleDecisionIntoClaimsAndIngestsTheTriggerObject() throws IOException {
        marble = new MarbleStub(PORT, PROPS.getProperty("aml.apiKey"));

        Map<String, String> ana = register("ana",
                Map.of(EMAIL, "ana@example.com", GIVEN_NAME, "Ana", LAST_NAME, "Pérez", COUNTRY, "Mexico"));
        // Luis has no email or country, so the handler sends "N/A" for both. The stub then fires
        // email_missing (40) and country_missing (30), giving 70 with the rule ids in that order.
        // Ana fires neither rule, so she scores 0 with an empty list.
        Map<String, String> luis = register("luis", Map.of(GIVEN_NAME, "Luis", LAST_NAME, "Gómez"));

        assertEquals("0", ana.get(AML_SCORE));
        assertEquals("", ana.get(AML_RULES_APPLIED));
        assertEquals("70", luis.get(AML_SCORE));
        assertEquals("email_missing,country_missing", luis.get(AML_RULES_APPLIED));

        String objectType = PROPS.getProperty("aml.model.objectType");
        // Index 0 is Ana's query because she registers first.
        Map<String, Object> decision = marble.decisions().get(0);
        assertEquals(objectType, decision.get("object_type"));
        assertEquals(PROPS.getProperty("aml.model.scenarioId"), decision.get("scenario_id"));
        Map<String, Object> anaObject = marble.ingested(objectType, "ana");
        // The handler must ingest exactly the object it sent for the decision, so the two maps
        // must match.
        assertEquals(decision.get("trigger_object"), anaObject);
        assertEquals("Ana Pérez", anaObject.get("full_name"));
        assertEquals("MEX", anaObject.get("country"));
        assertEquals("natural", anaObject.get("entity_type"));
        assertEquals("N/A", marble.ingested(objectType, "luis").get("country"));
    }

    @Test
    void rejectedApiKeyIsLoggedAndLeavesClaimsUntouched() throws IOException {
        // The stub expects a different key from aml.apiKey, so every call gets 401. The handler
        // must swallow that error and add no AML claims.
        marble = new MarbleStub(PORT, "otra-clave");

        Map<String, String> eva = assertDoesNotThrow(() -> register("eva", Map.of(EMAIL, "eva@example.com")));

        assertEquals(Map.of(EMAIL, "eva@example.com"), eva);
    }

    private static Map<String, String> register(String username, Map<String, String> claims) {
        // The claims are copied because Map.of is immutable and the handler writes AML claims into
        // this map.
        Map<String, String> userClaims = new HashMap<>(claims);
        Map<String, Object> properties = new HashMap<>();
        properties.put(IdentityEventConstants.EventProperty.USER_NAME, username);
        properties.put(IdentityEventConstants.EventProperty.USER_CLAIMS, userClaims);
        new RegisteringAMLAuditEventHandler().handleEvent(new Event(IdentityEventConstants.Event.PRE_ADD_USER, properties));
        return userClaims;
    }
}
