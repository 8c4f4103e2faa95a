package cu.xetid.novabank.identity.aml.audit.register.handler.utils.consts;

/**
 * Centraliza y define las URIs de los claims de usuario usadas por el handler
 * para recuperar y almacenar información.
 */
public class ClaimUri {

    // --- URIs de Claims de Usuario ---
    public static final String USERNAME = "http://wso2.org/claims/username";
    /**
     * Keys into the event's USER_CLAIMS map. A missing key reads as NOT_AVAILABLE, which cannot be
     * told apart from a stored "N/A".
     */
    public static final String EMAIL = "http://wso2.org/claims/emailaddress";
    public static final String MOBILE = "http://wso2.org/claims/mobile";
    public static final String GIVEN_NAME = "http://wso2.org/claims/givenname";
    public static final String LAST_NAME = "http://wso2.org/claims/lastname";
    public static final String COUNTRY = "http://wso2.org/claims/country";

    // URIs de Claims para almacenar el resultado del AML
    public static final String AML_RULES_APPLIED = "http://wso2.org/claims/amlRulesApplied";
    /**
     * Written back by the handler after a decision. The score is stored as text via
     * String.valueOf.
     */
    public static final String AML_SCORE = "http://wso2.org/claims/amlScore";

    /**
     * Valor por defecto utilizado cuando el valor solicitado no está disponible.
     */
    public static final String NOT_AVAILABLE = "N/A";
}
