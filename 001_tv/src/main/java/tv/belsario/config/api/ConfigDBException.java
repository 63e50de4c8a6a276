/*
 * Checked exception the config getters throw when the stored config lacks the requested value.
 */
package tv.belsario.config.api;

/**
 * The config store holds no (readable) config for what was asked.
 */
public class ConfigDBException extends Exception {
    public ConfigDBException(String message) {
        super(message);
    }
}
