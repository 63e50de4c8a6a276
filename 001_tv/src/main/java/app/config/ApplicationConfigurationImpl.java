package app.config;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;

/**
 * Immutable holder: every field is final and is assigned once in the constructor.
 */
public class ApplicationConfigurationImpl implements ApplicationConfiguration {

    private final String applicationConfigurationId;

    private final boolean enabled;

    private final String label;

    private final Configuration remoteConfiguration;

    private final int origin;

    /**
     * This constructor is used to create a new configuration instance.
     * 
     * @param remoteConfiguration
     *            The remote configuration data of this configuration.
     * @param configID
     *            The configuration identifier; may not be null.
     * @param origin
     *            The origin of this configuration.
     * @param label
     *            A friendly name for this configuration.
     * @param enabled
     *            Indicates whether this configuration is enabled.
     */
    public ApplicationConfigurationImpl(Configuration remoteConfiguration,
            String configID, final int origin, final String label,
            final boolean enabled) {

        // Only the ID is required; label and remote configuration may be null.
        if (configID == null)
            throw new NullPointerException(
                    "The Application Configuration ID may not be null");
        // Rejects any origin other than 1, 2 or 3, so getOrigin always returns one of the
        // interface constants.
        if (origin != ORIGIN_1 && origin != ORIGIN_2
                && origin != ORIGIN_3)
            throw new IllegalArgumentException(
                    "Invalid configuration origin.");
        // The reference is stored as given, so later changes to that object show through this
        // configuration.
        this.remoteConfiguration = remoteConfiguration;
        this.applicationConfigurationId = configID;
        this.origin = origin;
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public Configuration getRemoteConfiguration() {
        return this.remoteConfiguration;
    }
    
    @Override
    public String getApplicationConfigurationId() {
        return applicationConfigurationId;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getOrigin() {
        return origin;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
