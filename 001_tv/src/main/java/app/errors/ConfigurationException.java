/*
 * Unchecked SdkException subtype whose two constructors pass a message, with or without a cause,
 * straight to SdkException.
 */
package app.errors;

public class ConfigurationException extends SdkException {

    private static final long serialVersionUID = 18652370184765725L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable t) {
        super(message, t);
    }

}
