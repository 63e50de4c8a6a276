package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * Maps a generic command name to the device's own command name before sending it.
 */
public interface DeviceCommandSender {
	/**
	 * Get vendor-specific command
	 * 
	 * @param commandType generic command
	 * 
	 * @return The corresponding vendor/device-specific command
	 */
	String getCommandName(String commandType);
	
	void sendCommand(String commandName, ICommandCallback<Boolean> callback);
}
