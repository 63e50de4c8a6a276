/*
 * Holds the same ordinal-to-case-number tables, keyed on AppInstallFragment3.InstallEvent instead
 * of AppInstallFragment2's enum. The tables are filled once at class initialization, and unlisted
 * or missing constants read 0. They share no state with the other map class, so each fragment's
 * enum gets its own table.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import tv.belsario.device.filter.DeviceType;

// Ordinal lookup tables for switches over the install steps and device types
class AppInstallSwitchMapAlt {

    /**
     * Maps AppInstallFragment3.InstallEvent ordinals to 1 through 6 in the order below, for
     * example WAITING_FOR_APP_INSTALL to 4.
     */
    static final int stepMap[];
    static {
        // The length comes from this enum's own values(), so it follows that enum's constant
        // count.
        stepMap = new int[AppInstallFragment3.InstallEvent.values().length];
        try {
            stepMap[AppInstallFragment3.InstallEvent.PROMPT_APP_INSTALL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment3.InstallEvent.LAUNCHING_APP_STORE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment3.InstallEvent.CONFIRMING_APP_INSTALL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment3.InstallEvent.WAITING_FOR_APP_INSTALL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment3.InstallEvent.INSTALL_SUCCESSFUL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment3.InstallEvent.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Only FIRETV, SAMSUNGTV_SMART and SAMSUNGTV_TIZEN get nonzero entries, 1 to 3; every other
     * DeviceType slot stays 0.
     */
    static final int deviceTypeMap[];
    static {
        deviceTypeMap = new int[DeviceType.values().length];
        try {
            deviceTypeMap[DeviceType.FIRETV.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceTypeMap[DeviceType.SAMSUNGTV_SMART.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            deviceTypeMap[DeviceType.SAMSUNGTV_TIZEN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }


}
