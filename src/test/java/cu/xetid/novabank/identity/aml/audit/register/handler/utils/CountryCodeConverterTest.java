/*
 * Checks that getAlpha3Code trims its input and matches full names, including punctuation. It also
 * checks that unknown names, null and the empty string all return "N/A".
 */
package cu.xetid.novabank.identity.aml.audit.register.handler.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CountryCodeConverterTest {

    @Test
    void convertsKnownNamesAndFallsBackToNotAvailable() {
        assertEquals("MEX", CountryCodeConverter.getAlpha3Code(" Mexico "));
        assertEquals("CCK", CountryCodeConverter.getAlpha3Code("Cocos (Keeling) Islands"));
        assertEquals("N/A", CountryCodeConverter.getAlpha3Code("Atlántida"));
        assertEquals("N/A", CountryCodeConverter.getAlpha3Code(null));
        assertEquals("N/A", CountryCodeConverter.getAlpha3Code(""));
    }
}
