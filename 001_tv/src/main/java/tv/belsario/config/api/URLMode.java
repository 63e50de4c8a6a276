/*
 * Each constant carries the setting key under which its config service URL is looked up.
 */
package tv.belsario.config.api;

/**
 * Which config service the SDK asks. The service URL is a setting: the system property
 * "tv.belsario.config.url.production" / ".staging", or the host app's manifest meta-data of the same
 * name.
 */
public enum URLMode {
    PRODUCTION("tv.belsario.config.url.production"), STAGING("tv.belsario.config.url.staging");

    /**
     * Fixed per constant and never null.
     */
    public final String settingKey;

    URLMode(String settingKey) {
        this.settingKey = settingKey;
    }
}
