package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * Has the same two methods as PairingCapable, so DeviceController satisfies both with one pair of
 * methods.
 */
public interface PairingHandler {
	
	/**
	 * Check for pairing required
	 * 
	 * @param callback
	 */
	void checkPairing(ICommandCallback<Boolean> callback);
	
	/**
	 * Confirm pairing, optionally with a code
	 * 
	 * @param pairingCode
	 * @param callback
	 */
	void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback);
}
