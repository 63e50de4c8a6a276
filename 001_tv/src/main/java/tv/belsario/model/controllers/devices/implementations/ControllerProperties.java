/*
 * Holds the settings that drive a simulated device. Each step of the pairing, app-status,
 * app-store, install and launch flow has a delay and an outcome flag. SimulatedDeviceController
 * passes each delay to AsyncManager.runOnUIDelayed and reports the matching flag to the callback
 * when that delay ends. Instances start with the field defaults and are changed through the nested
 * builder, which writes the private fields directly. The outer class exposes only getters plus one
 * setter for the check-pairing outcome.
 */
package tv.belsario.model.controllers.devices.implementations;

public class ControllerProperties {
    /**
     * Delay before SimulatedDeviceController.checkPairing reports checkPairingShouldSucceed. The
     * other delays below are also passed unchanged as the delay argument of
     * AsyncManager.runOnUIDelayed.
     */
    private long checkPairingDelay = 500;
    private boolean checkPairingShouldSucceed = true;

    /**
     * Delay that SimulatedDeviceController.confirmPairing waits before it answers from the entered
     * pin.
     */
    private long confirmPairingDelay = 1000;
    private boolean confirmPairingShouldSucceed = true;

    /**
     * Shared by two checks in SimulatedDeviceController: checkAppInstalled, which reports
     * appStatusInstalled, and checkInstalled, which reports appStatusAvailable.
     */
    private long appStatusDelay = 500;
    private boolean appStatusInstalled = true;
    /**
     * When true, checkAppInstalled calls onFailure after appStatusDelay and appStatusInstalled is
     * ignored. The default false keeps the success path.
     */
    private boolean shouldAppStatusInvokeFailureCallback = false;
    private boolean appStatusAvailable = true;

    private long launchAppStoreDelay = 1000;
    private boolean launchAppStoreShouldSucceed = true;
    /**
     * Gate for canLaunchAppStore. While it is false, which is the default, the simulated
     * controller defers to the base class and canLaunchAppStore has no effect.
     */
    private boolean shouldUseCanLaunchAppStore = false;
    private boolean canLaunchAppStore = true;

    /**
     * Returned directly by SimulatedDeviceController.canConfirmAppInstall, with no delay.
     */
    private boolean canConfirmAppInstall = true;
    private long confirmAppInstallDelay = 500;
    private boolean confirmAppInstallShouldSucceed = true;

    /**
     * The default of 7000 makes the simulated install poll the slowest single step.
     */
    private long pollingAppInstallDelay = 7000;
    private boolean pollingAppInstallShouldSucceed = true;

    /**
     * Used twice on a successful launch: once before the status change and again before
     * onConnectionSuccess. With the default, success is reported 5000 + 5000 = 10000 after the
     * call.
     */
    private long launchAndConnectDelay = 5000;
    private boolean launchAndConnectShouldSucceed = true;

    /**
     * Leaves every field at its declared default. ControllerPropertiesBuilder creates its instance
     * through this constructor.
     */
    public ControllerProperties() {

    }

    public long getCheckPairingDelay() {
        return checkPairingDelay;
    }

    /**
     * The only setter on the outer class; every other value can be changed only through the
     * builder.
     */
    public void setCheckPairingShouldSucceed(boolean shouldSucceed) {
        checkPairingShouldSucceed = shouldSucceed;
    }

    public boolean isCheckPairingShouldSucceed() {
        return checkPairingShouldSucceed;
    }

    public long getConfirmPairingDelay() {
        return confirmPairingDelay;
    }

    public boolean isConfirmPairingShouldSucceed() {
        return confirmPairingShouldSucceed;
    }

    public long getAppStatusDelay() {
        return appStatusDelay;
    }

    public boolean isShouldAppStatusInvokeFailureCallback() {
        return shouldAppStatusInvokeFailureCallback;
    }

    public boolean isAppStatusInstalled() {
        return appStatusInstalled;
    }

    public boolean isAppStatusAvailable() {
        return appStatusAvailable;
    }

    public boolean isShouldUseCanLaunchAppStore() {
        return shouldUseCanLaunchAppStore;
    }

    public boolean isCanLaunchAppStore() {
        return canLaunchAppStore;
    }

    public long getLaunchAppStoreDelay() {
        return launchAppStoreDelay;
    }

    public boolean isLaunchAppStoreShouldSucceed() {
        return launchAppStoreShouldSucceed;
    }

    public boolean isCanConfirmAppInstall() {
        return canConfirmAppInstall;
    }

    public long getConfirmAppInstallDelay() {
        return confirmAppInstallDelay;
    }

    public boolean isConfirmAppInstallShouldSucceed() {
        return confirmAppInstallShouldSucceed;
    }

    public long getPollingAppInstallDelay() {
        return pollingAppInstallDelay;
    }

    public boolean isPollingAppInstallShouldSucceed() {
        return pollingAppInstallShouldSucceed;
    }

    public long getLaunchAndConnectDelay() {
        return launchAndConnectDelay;
    }

    public boolean isLaunchAndConnectShouldSucceed() {
        return launchAndConnectShouldSucceed;
    }

    /**
     * Fluent builder. Each setter writes one field of the single ControllerProperties this builder
     * owns and returns the builder, so calls chain, e.g. new
     * ControllerPropertiesBuilder().setCheckPairingDelay(0).setCheckPairingShouldSucceed(false).build().
     */
    public static class ControllerPropertiesBuilder {
        /**
         * Created once per builder with no copy made later, so every setter acts on this same
         * object.
         */
        private final ControllerProperties properties = new ControllerProperties();

        public ControllerPropertiesBuilder setCheckPairingDelay(long delay) {
            properties.checkPairingDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setCheckPairingShouldSucceed(boolean shouldSucceed) {
            properties.checkPairingShouldSucceed = shouldSucceed;
            return this;
        }

        public ControllerPropertiesBuilder setConfirmPairingDelay(long delay) {
            properties.confirmPairingDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setConfirmPairingShouldSucceed(boolean shouldSucceed) {
            properties.confirmPairingShouldSucceed = shouldSucceed;
            return this;
        }

        public ControllerPropertiesBuilder setAppStatusDelay(long delay) {
            properties.appStatusDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setShouldAppStatusInvokeFailureCallback(boolean shouldAppStatusInvokeFailureCallback) {
            properties.shouldAppStatusInvokeFailureCallback = shouldAppStatusInvokeFailureCallback;
            return this;
        }

        public ControllerPropertiesBuilder setAppStatusInstalled(boolean installed) {
            properties.appStatusInstalled = installed;
            return this;
        }

        public ControllerPropertiesBuilder setAppStatusAvailable(boolean available) {
            properties.appStatusAvailable = available;
            return this;
        }

        public ControllerPropertiesBuilder setShouldUseCanLaunchAppStore(boolean shouldUse) {
            properties.shouldUseCanLaunchAppStore = shouldUse;
            return this;
        }

        public ControllerPropertiesBuilder setCanLaunchAppStore(boolean canLaunch) {
            properties.canLaunchAppStore = canLaunch;
            return this;
        }

        public ControllerPropertiesBuilder setLaunchAppStoreDelay(long delay) {
            properties.launchAppStoreDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setLaunchAppStoreShouldSucceed(boolean succeed) {
            properties.launchAppStoreShouldSucceed = succeed;
            return this;
        }

        public ControllerPropertiesBuilder setCanConfirmAppInstall(boolean can) {
            properties.canConfirmAppInstall = can;
            return this;
        }

        public ControllerPropertiesBuilder setConfirmAppInstallDelay(long delay) {
            properties.confirmAppInstallDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setConfirmAppInstallShouldSucceed(boolean succeed) {
            properties.confirmAppInstallShouldSucceed = succeed;
            return this;
        }

        public ControllerPropertiesBuilder setPollingAppInstallDelay(long delay) {
            properties.pollingAppInstallDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setPollingAppInstallShouldSucceed(boolean succeed) {
            properties.pollingAppInstallShouldSucceed = succeed;
            return this;
        }

        public ControllerPropertiesBuilder setLaunchAndConnectDelay(long delay) {
            properties.launchAndConnectDelay = delay;
            return this;
        }

        public ControllerPropertiesBuilder setLaunchAndConnectShouldSucceed(boolean succeed) {
            properties.launchAndConnectShouldSucceed = succeed;
            return this;
        }

        /**
         * Returns the same instance on every call, not a copy. Setters called after build still
         * change the object already handed out, and two builds from one builder share that object.
         */
        public ControllerProperties build() {
            return properties;
        }
    }
}
