/*
 * A plain two-value enum with no fields or behaviour of its own.
 */
package tv.belsario.config.api;

/**
 * Whether the remote config lets the SDK run for this app ("sdkMode" of the config).
 */
public enum SDKMode {
    ACTIVE, INACTIVE
}
