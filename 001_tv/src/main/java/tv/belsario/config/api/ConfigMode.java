/*
 * Four fetch states: not begun, running, config from the service, or no config.
 */
package tv.belsario.config.api;

/**
 * Where the config in use comes from.
 */
public enum ConfigMode {
    CONFIG_FETCH_NOT_STARTED_MODE, CONFIG_FETCH_IN_PROGRESS_MODE, CONFIG_SERVICE_MODE, NO_CONFIG_MODE
}
