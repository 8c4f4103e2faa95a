/*
 * Reads a properties file from this class's classloader into a new Properties object, reporting
 * failures through an optional static logger that setLogger must set beforehand.
 */
package cu.xetid.novabank.identity.aml.audit.register.handler.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class BundlePropertiesLoader {

    /**
     * While null, missing or unreadable files are reported to no one.
     */
    private static Log log;

    public static Properties loadProperties(String fileName) {
        final Properties props = new Properties();
        try (InputStream input = BundlePropertiesLoader.class.getClassLoader().getResourceAsStream(fileName)) {
            // A missing resource yields empty Properties, not an exception, so callers must check
            // needed keys.
            if (input == null) {
                if (log != null) {
                    log.error("Archivo no encontrado: " + fileName);
                }
                return props;
            }
            props.load(input);

        } catch (IOException e) {
            if (log != null) {
                log.error("Error de lectura: " + fileName, e);
            }
        }
        return props;
    }

    public static void setLogger(Log log) {
        BundlePropertiesLoader.log = log;
    }
}
