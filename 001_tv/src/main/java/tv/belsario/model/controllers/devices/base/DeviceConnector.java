/*
 * Connection contract for a device: connect with launch data and a callback that receives status
 * changes, success, failure and later disconnection; disconnect; and a keep-alive switch.
 */
package tv.belsario.model.controllers.devices.base;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

public interface DeviceConnector {

	public interface ConnectionCallback {
		void onStatusChanged(int statusCode, String statusMessage, int statusReason);
		void onConnectionSuccess();
		void onConnectionFailure(BelsarioError error);
		void onDisconnection(BelsarioError error);
	}

	public void connect(HashMap<String, String> launchData, ConnectionCallback callback);
	public void disconnect();

	public void setKeepAlive(boolean alive);
}
