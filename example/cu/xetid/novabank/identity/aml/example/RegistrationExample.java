package cu.xetid.novabank.identity.aml.example;

import cu.xetid.novabank.identity.aml.audit.register.handler.RegisteringAMLAuditEventHandler;
import cu.xetid.novabank.identity.aml.audit.register.handler.utils.consts.ClaimUri;

import java.util.HashMap;
import java.util.Map;

import org.wso2.carbon.identity.event.IdentityEventConstants;
import org.wso2.carbon.identity.event.event.Event;

/**
 * Ejemplo: hace la parte de WSO2 IS en un registro (evento PRE_ADD_USER) e imprime los claims resultantes.
 * Uso: RegistrationExample usuario email nombre apellido país
 */
public class RegistrationExample {

    /**
     * Needs five arguments in this order: user, email, given name, last name, country. Fewer throw
     * ArrayIndexOutOfBoundsException before the handler runs.
     */
    public static void main(String[] args) {
        // Must stay a mutable map, because the handler writes its results into this same map.
        Map<String, String> claims = new HashMap<>();
        claims.put(ClaimUri.EMAIL, args[1]);
        claims.put(ClaimUri.GIVEN_NAME, args[2]);
        claims.put(ClaimUri.LAST_NAME, args[3]);
        claims.put(ClaimUri.COUNTRY, args[4]);

        Map<String, Object> properties = new HashMap<>();
        properties.put(IdentityEventConstants.EventProperty.USER_NAME, args[0]);
        properties.put(IdentityEventConstants.EventProperty.USER_CLAIMS, claims);
        new RegisteringAMLAuditEventHandler().handleEvent(new Event(IdentityEventConstants.Event.PRE_ADD_USER, properties));

        // Printed after handleEvent so the output includes whatever the handler added to the
        // claims.
        System.out.println(claims);
    }
}
