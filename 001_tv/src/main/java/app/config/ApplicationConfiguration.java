package app.config;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;

/**
 * Origin values are limited to the three constants below, and the implementation's constructor
 * rejects any other value.
 */
public interface ApplicationConfiguration {

    /** Valid values returned by {@link #getOrigin()}. */
    public static final int ORIGIN_1 = 1;

    /**
     * Any int other than 1, 2 or 3 is rejected when a configuration is built.
     */
    public static final int ORIGIN_2 = 2;
    
    public static final int ORIGIN_3  = 3; 

    /**
     * Returns the configuration identifier.
     * 
     * @return The configuration identifier.
     */
    public String getApplicationConfigurationId();

    /**
     * Returns the friendly name of this configuration.
     * 
     * @return The friendly name for this configuration.
     */
    public String getLabel();

    /**
     * Returns an identifier describing the source of this configuration.
     * 
     * @return An int indicating the source of this configuration.
     */
    public int getOrigin();

    /**
     * Returns the remote configuration data.
     * 
     * @return The remote configuration data.
     */
    public Configuration getRemoteConfiguration();

    /**
     * Indicates if this configuration is enabled or not.
     * 
     * @return true if the configuration is enabled.
     */
    public boolean isEnabled();
}
