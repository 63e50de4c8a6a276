package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * AppInstallChecker
 * Implement this interface to determine if an app is installed on a device
 *
 */
public interface AppInstallChecker {

	/**
	 * isAppInstallRequired
	 * @return true if app install must be checked; false otherwise
	 */
	boolean isAppInstallRequired();
	
	/**
	 * is app installed
	 * @param callback
	 */
	void checkAppInstalled(final ICommandCallback<Boolean> callback);
}
