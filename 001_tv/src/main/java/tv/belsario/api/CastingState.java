/*
 * States of the cast icon, listed from the SDK being off through to connected.
 */
package tv.belsario.api;

/**
 * State of the cast icon: SDK inactive, no device found, devices found but none connected, or a
 * device connecting / connected.
 */
public enum CastingState {
    DEACTIVATED,
    UNAVAILABLE,
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
