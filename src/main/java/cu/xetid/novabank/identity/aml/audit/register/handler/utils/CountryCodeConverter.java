package cu.xetid.novabank.identity.aml.audit.register.handler.utils;

import com.neovisionaries.i18n.CountryCode;
import cu.xetid.novabank.identity.aml.audit.register.handler.utils.consts.ClaimUri;

import java.util.regex.Pattern;

/**
 * CountryCodeConverter: Convertidor de códigos de países
 *
 * Utilidad estática para convertir nombres completos de países a código alpha-3 (ISO 3166-1).
 * Utiliza la clase CountryCode de com.neovisionaries.i18n para realizar la conversión.
 */
public class CountryCodeConverter {

    /**
     * Convierte el nombre completo de un país a su código alpha-3 ISO
     *
     * @param countryName El nombre completo del país (ej: "Mexico", "United States")
     * @return El código alpha-3 del país (ej: "MEX", "USA") o "N/A" si no se encuentra
     */
    public static String getAlpha3Code(String countryName) {
        // Same "N/A" marker as a missing claim, so callers cannot tell the two cases apart.
        if (countryName == null || countryName.isEmpty()) {
            return ClaimUri.NOT_AVAILABLE;
        }

        // findByName takes a regular expression, so the name is quoted to match it literally, e.g.
        // dots or parentheses in a name. Several codes can match, and the first with an alpha-3
        // code wins.
        CountryCode country = CountryCode.findByName(Pattern.quote(countryName.trim()))
                .stream()
                .filter(c -> c.getAlpha3() != null)
                .findFirst()
                .orElse(null);
        return (country != null) ? country.getAlpha3() : ClaimUri.NOT_AVAILABLE;
    }
}
