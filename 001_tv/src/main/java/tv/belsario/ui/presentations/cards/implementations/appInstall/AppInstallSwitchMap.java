/*
 * Builds two static lookup tables that turn enum constants into small fixed case numbers, so a
 * switch can branch on a plain int instead of on the constant itself. Each table is indexed by the
 * constant's ordinal, sized to the enum's full constant count, and filled once when the class
 * initializes. Any slot left unassigned stays 0. Every assignment is wrapped in its own
 * NoSuchFieldError catch, so a constant absent at run time leaves its slot at 0 instead of failing
 * class initialization.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import tv.belsario.device.filter.DeviceType;

// Ordinal lookup tables for switches over the install steps and device types
class AppInstallSwitchMap {

    /**
     * Indexed by InstallEvent ordinal; values run 1 to 6 in the order assigned below, so for
     * example INSTALL_SUCCESSFUL reads 5 and ERROR reads 6.
     */
    static final int stepMap[];
    static {
        // Sizing by values().length keeps every ordinal of the enum a valid index, even for
        // constants not listed here.
        stepMap = new int[AppInstallFragment2.InstallEvent.values().length];
        // Each constant gets a separate try, so one missing constant does not skip the assignments
        // that follow it.
        try {
            stepMap[AppInstallFragment2.InstallEvent.PROMPT_APP_INSTALL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment2.InstallEvent.LAUNCHING_APP_STORE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment2.InstallEvent.CONFIRMING_APP_INSTALL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment2.InstallEvent.WAITING_FOR_APP_INSTALL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment2.InstallEvent.INSTALL_SUCCESSFUL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stepMap[AppInstallFragment2.InstallEvent.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Same scheme for DeviceType: FIRETV, SAMSUNGTV_SMART and SAMSUNGTV_TIZEN map to 1..3, every
     * other type stays 0.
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
