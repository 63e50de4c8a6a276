package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * AppStoreInstaller
 * Implement this interface for device controllers that
 * utilize an App Store to install the receiver app.
 */
public interface AppStoreInstaller {

	/**
	 * When false, launchAppStore should not be offered to the user.
	 */
	boolean canLaunchAppStore();

	void launchAppStore(ICommandCallback<Boolean> callback);

	boolean canConfirmAppInstall();

	void confirmAppInstall(ICommandCallback<Boolean> callback);

	void cancelAppInstall(ICommandCallback<Boolean> callback);

	/**
	 * Reports the install status through the callback. The DeviceController defaults always fail.
	 */
	void pollAppInstalled(ICommandCallback<Boolean> callback);

}
