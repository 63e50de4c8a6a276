package tv.belsario.api.session;

import tv.belsario.model.session.device.CurrentDeviceModel;

class SessionStateMapper {

    /**
     * CONNECTING
     *      SCREEN_CONNECTION_STARTED
     *      SCREEN_INSTALL_STARTED
     *      SCREEN_PAIRING_STARTED
     *      SCREEN_POWER_ON_STARTED
     *      SCREEN_APP_LAUNCH_STARTED
     *      SCREEN_SELECTED
     *
     * CONNECTED
     *      SCREEN_CONNECTED
     *
     * else NOT_CONNECTED
     *
     * @param deviceState connection state of the device
     * @return session state
     */
    static int toSessionState(CurrentDeviceModel.ConnectionState deviceState) {
        // A null device state would throw here, since switching on an enum calls ordinal on it.
        switch (deviceState) {
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_POWER_ON_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            // Selecting a screen counts as connecting, even before any connection step has
            // started.
            case SCREEN_SELECTED:
                return SessionState.CONNECTING;
            case SCREEN_CONNECTED:
                return SessionState.CONNECTED;
            // Every state not listed above, including any added to the enum later, maps to
            // NOT_CONNECTED.
            default:
                return SessionState.NOT_CONNECTED;
        }
    }
}
