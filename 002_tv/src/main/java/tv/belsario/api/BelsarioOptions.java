package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
* Options for customized configuration of BelsarioSDK.
*/
public final class BelsarioOptions {

    private boolean production;
    private LayoutsConfig layoutsConfig;
    private IAuthenticationAdapter authenticationAdapter;
    private IAuthorizationAdapter authorizationAdapter;
    private JSONObject customMetricsAttributes;
    private boolean uiWorkflowConfigFetchWaiterEnabled;

    /**
     * Constructor for building BelsarioOptions
     */
    private BelsarioOptions() {
        // Production mode and the UI workflow config fetch waiter both default to on; every other
        // option stays null until a setter assigns it, which is why those getters are marked
        // nullable.
        production = true;
        uiWorkflowConfigFetchWaiterEnabled = true;
    }

    /**
     * Configure the BelsarioSDK to run in production mode.
     * By default, SDK is configured to operate in production mode.
     * @param enable a boolean
     */
    public void enableProduction(boolean enable) {
        // Because this setter mutates the instance, changing it after build also changes what any
        // holder of the same instance observes.
        production = enable;
    }

    /**
     * Return the state of running BelsarioSDK whether it's in production or development mode.
     * @return a boolean
     */
    public boolean isProduction() {
        return production;
    }

    /**
     * Set LayoutsConfig instance for configuring the Layout of User applications
     * @param layoutsConfig a LayoutsConfig instance
     */
    public void setLayoutsConfig(@NonNull LayoutsConfig layoutsConfig) {
        // The reference is stored as given, with no copy and no null check beyond the annotation.
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * Get LayoutsConfig instance for customizing the look and feel of User applications
     * @return a LayoutsConfig instance
     */
    @Nullable
    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    /**
     * Set AuthenticationAdapter instance for adapting the User application with BelsarioSDK
     * @param authenticationAdapter a {@link IAuthenticationAdapter} implementation
     */
    public void setAuthenticationAdapter(@NonNull IAuthenticationAdapter authenticationAdapter) {
        this.authenticationAdapter = authenticationAdapter;
    }

    /**
     * Get AuthenticationAdapter instance for adapting the User application with BelsarioSDK
     * @return a {@link IAuthenticationAdapter} instance
     */
    @Nullable
    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    /**
     * Set IAuthorizationAdapter instance for adapting the User application with BelsarioSDK
     * @param authorizationAdapter a {@link IAuthorizationAdapter} implementation
     */
    public void setAuthorizationAdapter(@NonNull IAuthorizationAdapter authorizationAdapter) {
        this.authorizationAdapter = authorizationAdapter;
    }

    /**
     * Get IAuthorizationAdapter instance for adapting the User application with BelsarioSDK
     * @return a {@link IAuthorizationAdapter} instance
     */
    @Nullable
    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    /**
     * Set custom attributes that needs to be sent as part of every metrics event that BelsarioSDK generates
     * @param customMetricsAttributes a JSONObject instance
     */
    public void setCustomMetricsAttributes(@NonNull JSONObject customMetricsAttributes) {
        // The JSONObject is kept by reference, so later edits to it by the caller show up here as
        // well.
        this.customMetricsAttributes = customMetricsAttributes;
    }

    /**
     * Get custom attributes that BelsarioSDK sends as part of every metrics event that it generates
     * @return a JSONObject instance
     */
    @Nullable
    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    /**
     * Set whether to run BelsarioSDK with or without UI workflow configurations fetch feature enabled
     * @param enable a boolean value
     */
    public void enableUIWorkflowConfigFetchWaiter(boolean enable) {
        // Defaults to true in the constructor, so callers only need this to turn the waiter off.
        uiWorkflowConfigFetchWaiterEnabled = enable;
    }

    /**
     * Get state of running BelsarioSDK with UI workflow configurations fetch feature either enabled or disabled
     * @return a boolean
     */
    public boolean isUIWorkflowConfigFetchWaiterEnabled() {
        return uiWorkflowConfigFetchWaiterEnabled;
    }

    /**
     *
     * Class for building BelsarioOptions object
     */
    public static class Builder {

        /**
         * The builder owns exactly one BelsarioOptions created up front; every builder call writes
         * straight into it.
         */
        @NonNull
        private final BelsarioOptions options;

        /**
         * Constructor for Builder to use for building BelsarioOptions instance
         */
        public Builder() {
            // Uses the private constructor, so the production and waiter defaults apply before any
            // builder call.
            options = new BelsarioOptions();
        }

        /**
         * Configure the BelsarioSDK to run in production mode.
         * By default, SDK is configured to operate in production mode.
         * @param enable a boolean
         */
        @NonNull
        public Builder enableProduction(boolean enable) {
            options.production = enable;
            return this;
        }

        /**
         * Set LayoutsConfig instance for configuring the Layout of User applications
         * @param layoutsConfig a LayoutsConfig instance
         */
        @NonNull
        public Builder setLayoutsConfig(@NonNull LayoutsConfig layoutsConfig) {
            options.layoutsConfig = layoutsConfig;
            return this;
        }

        /**
         * Set AuthenticationAdapter instance for adapting the User application with BelsarioSDK
         * @param authenticationAdapter a {@link IAuthenticationAdapter} implementation
         */
        @NonNull
        public Builder setAuthenticationAdapter(@NonNull IAuthenticationAdapter authenticationAdapter) {
            options.authenticationAdapter = authenticationAdapter;
            return this;
        }

        /**
         * Set IAuthorizationAdapter instance for adapting the User application with BelsarioSDK
         * @param authorizationAdapter a {@link IAuthorizationAdapter} implementation
         */
        @NonNull
        public Builder setAuthorizationAdapter(@NonNull IAuthorizationAdapter authorizationAdapter) {
            options.authorizationAdapter = authorizationAdapter;
            return this;
        }

        /**
         * Set custom attributes that needs to be sent as part of every metrics event that BelsarioSDK generates
         * @param customMetricsAttributes a JSONObject instance
         */
        @NonNull
        public Builder setCustomMetricsAttributes(@NonNull JSONObject customMetricsAttributes) {
            options.customMetricsAttributes = customMetricsAttributes;
            return this;
        }

        /**
         * Set whether to run BelsarioSDK with or without UI workflow configurations fetch feature enabled
         * @param enable a boolean value
         */
        @NonNull
        public Builder enableUIWorkflowConfigFetchWaiter(boolean enable) {
            options.uiWorkflowConfigFetchWaiterEnabled = enable;
            return this;
        }

        /**
         * Build an BelsarioOptions instance with all the customized configuration for running BelsarioSDK
         * @return a BelsarioOptions instance
         */
        @NonNull
        public BelsarioOptions build() {
            // Returns the same instance each time rather than a fresh one, so calling build twice
            // and then a builder method changes both results.
            return options;
        }
    }
}
