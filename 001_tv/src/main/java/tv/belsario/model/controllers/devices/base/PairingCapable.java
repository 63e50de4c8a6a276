package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * The number of pairing digits comes from DeviceControllerType. For example, LG_NETCAST uses 6 and
 * VIZIO_SMARTCAST uses 4.
 */
public interface PairingCapable {
	/**
	 * isPairingRequired
	 * @return true if the device requires pairing
	 */
	boolean isPairingRequired();

	/**
	 * @return number of digits in the pairing code
	 */
	int getPairingDigits();
	
	/**
	 * Check for pairing
	 * 
	 * @param callback
	 */
	void checkPairing(ICommandCallback<Boolean> callback);
	
	/**
	 * Confirm pairing
	 *
	 * @param secret
	 * @param callback
	 */
	void confirmPairing(String secret, ICommandCallback<Boolean> callback);
}
