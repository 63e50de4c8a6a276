package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * AppStoreInstaller
 * Implement this interface for device controllers that
 * utilize an App Store to install the receiver app.
 */
public interface AppStoreInstaller {

	/**
	 * When false, launchAppStore2 should not be offered to the user.
	 */
	boolean canLaunchAppStore();

	void launchAppStore2(ICommandCallback<Boolean> callback);

	boolean canConfirmAppInstall();

	void confirmAppInstall2(ICommandCallback<Boolean> callback);

	void cancelAppInstall2(ICommandCallback<Boolean> callback);

	/**
	 * Reports the install status through the callback. The DeviceController defaults always fail.
	 */
	void pollAppInstalled2(ICommandCallback<Boolean> callback);

}
