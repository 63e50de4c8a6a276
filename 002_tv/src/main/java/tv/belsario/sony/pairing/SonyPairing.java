/*
 * Pairs with a TV's control API and runs commands against it, with one authCookie shared by every
 * call. checkPairing or confirmPairing registers the client at the accessControl endpoint and
 * stores the cookie the command returns. On a paired result they also start enabling WOL and
 * fetching the MAC address without waiting for them; failures there are only logged. Later
 * commands send that cookie and build their URL by appending a path to device.controlUrl, so
 * pairing must come first; terminateApps fails at once while the cookie is null.
 */
package tv.belsario.sony.pairing;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.model.controllers.services.sonyscalarweb.CheckWebAppRunning;
import tv.belsario.model.controllers.services.sonyscalarweb.GetSystemInformation;
import tv.belsario.model.controllers.services.sonyscalarweb.RegisterClient;
import tv.belsario.model.controllers.services.sonyscalarweb.RegisterWithPairingCode;
import tv.belsario.model.controllers.services.sonyscalarweb.SetActiveApp;
import tv.belsario.model.controllers.services.sonyscalarweb.SetWolMode;
import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyPairing {

	public static final String TAG = SonyPairing.class.getSimpleName();
	
	/**
	 * Retry counts passed to each command's setRetries. Pairing and terminate get 3 attempts; the
	 * WOL, MAC, avContent and appControl calls get 2.
	 */
	private final int checkPairingRetries = 3;
	private final int confirmPairingRetries = 3;
	private final int terminateAppsRetries = 3;
	
	private final int enableWolRetries = 2;
	private final int macAddressRetries = 2;	
	private final int avContentRetries = 2;	
	private final int appControlRetries = 2;	
		
	/**
	 * SOAP body posted by TerminateAppsCommand to the IRCC endpoint. The IRCC code is fixed, so
	 * every call sends the same code.
	 */
	private final String soapIrccEnvelope = 
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
	    "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
	    " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
	    "<s:Body>" +
	    "<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">" +
	    "<IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode>" +
	    "</u:X_SendIRCC>" +
	    "</s:Body>" +
	    "</s:Envelope>";
	
	/**
	 * Null until a pairing command succeeds. Each command copies its value when the command is
	 * built, so later changes do not reach commands already in flight.
	 */
	public String authCookie;
	
	private DeviceInfo device;
	public String deviceUuid;
	
	public SonyPairing(String deviceUuid2, DeviceInfo service) {
		this.deviceUuid = deviceUuid2;
		this.device = service;
		authCookie = null;
	}
	
	public void checkPairing(ICommandCallback<Boolean> callback) {
		
		Logger.v(TAG, "In cmdCheckPairing ...");
		
		final RegisterClient cmd = new RegisterClient();
		
		// On a first check authCookie may still be null. The command's cookie replaces it on
		// success.
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(accessControlUrl());
		cmd.setRetries(this.checkPairingRetries).
			execute(new ICommandCallback<Boolean>() {
	
					@Override
					public void onSuccess(Boolean isPaired) {
						// The cookie is taken from the command even when isPaired is false, so an
						// unpaired reply still overwrites the stored value.
						Logger.v(TAG, "Check pairing onSuccess() isPaired = " + isPaired);
						// Success!
						authCookie = cmd.authCookie;
						
						// Enable WOL support
						// Do NOT fail if enable or mac
						// address request fails
						if (isPaired) {
							// Runs asynchronously; the caller's callback fires right after without
							// waiting, so its result never depends on WOL or the MAC lookup.
							enableWolAndFetchMac();
						}
						
						callback.onSuccess(isPaired);
					}

					@Override
					public void onFailure(BelsarioError error) {
						// Failure!
						Logger.v(TAG, "Check pairing onFailure()");
						
						callback.onFailure(error);
					}
			});
	}
	
	public void confirmPairing(String pairingCode, final ICommandCallback<Boolean> callback) {
		
		final RegisterWithPairingCode cmd = new RegisterWithPairingCode(pairingCode);
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(accessControlUrl());
		cmd.setRetries(this.confirmPairingRetries).
			execute(new ICommandCallback<Boolean>() {
	
					@Override
					public void onSuccess(Boolean isPaired) {
						// Success!

						Logger.v(TAG, "Confirm pairing onSuccess() isPaired = " + isPaired);
						// Same cookie handover as in checkPairing; the confirmed cookie is used by
						// all later commands.
						authCookie = cmd.authCookie;
						
						// Enable WOL support
						// Do NOT fail if enable or mac
						// address request fails
						if (isPaired) {
							enableWolAndFetchMac();
						}
						
						callback.onSuccess(isPaired);
					}

					@Override
					public void onFailure(BelsarioError error) {						
						callback.onFailure(error);
					}
			});
	}	

	/**
	 * The MAC is fetched only after WOL was enabled successfully. Neither step reports back to the
	 * caller; both outcomes are only logged.
	 */
	private void enableWolAndFetchMac() {

		enableWol(new ICommandCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean success) {
				
				fetchMacAddress(new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean success) {
						Logger.v(TAG, "Got mac address for wol =" + device.macAddress);
					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.v(TAG, "Failed to get mac address =" + device.macAddress);
					}
					
				});
				
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Failed to enable WOL =" + device.macAddress);
			}
			
		});
	}
	
	private void enableWol(final ICommandCallback<Boolean> callback) {
		
		Logger.v(TAG, "Enabling WOL ...");

		SetWolMode cmd = new SetWolMode();
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(systemUrl());
		cmd.setRetries(this.enableWolRetries).
			execute(callback);
	}
	
	private void fetchMacAddress(final ICommandCallback<Boolean> callback) {
		
		Logger.v(TAG, "Getting MAC address for WOL ...");

		final GetSystemInformation cmd = new GetSystemInformation();
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(systemUrl());
		cmd.setRetries(this.macAddressRetries).
			execute(new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean success) {
						// save mac address
						String macAddress = cmd.getMacAddress();
						if (null != macAddress) {
							// The comparison ignores case, so a MAC that differs only in letter
							// case is not saved again. Storage is posted only when the value
							// really changes.
							if (!macAddress.equalsIgnoreCase(device.macAddress)) {
								Logger.v(TAG, "Updating and saving to storage MAC address for WOL=" + macAddress);

								device.macAddress = macAddress;
								DiscoveryEventQueue.postStoreServices();
							}
						}
						// Success is reported even when the reply held no MAC address.
						callback.onSuccess(true);
					}
					

					@Override
					public void onFailure(BelsarioError error) {
						callback.onFailure(error);
					}
			});
	}
	
	
	/**
	 * Makes no network call and reports paired at once.
	 */
	public void assumePaired(ICommandCallback<Boolean> callback){
		callback.onSuccess(true);
	}
	
	public void checkAvContentAccess(ICommandCallback<Boolean> callback){

		CheckWebAppRunning cmd = new CheckWebAppRunning();
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(avContentUrl());
		cmd.setRetries(this.avContentRetries).
			execute(callback);		

	}
	
	public void checkAppControl(Map<String, String> appInfo, ICommandCallback<Boolean> callback){
		
		SetActiveApp cmd = new SetActiveApp();
		cmd.setAppId(deviceUuid).setAuthCookie(authCookie).setUrl(appControlUrl());
		cmd.setRetries(this.appControlRetries).
			execute(callback);
		
	}
	
	//////
	// terminateApps
	//////
	
	public void terminateApps(ICommandCallback<Boolean> callback){
			
		TerminateAppsCommand cmd = new TerminateAppsCommand();
		cmd.setRetries(this.terminateAppsRetries).
			execute(callback);
	}	

	private class TerminateAppsCommand extends Command<Boolean> {

		@Override
		protected void action(final ICommandCallback<Boolean> commandCallback) {

			Logger.d(LOG_TAG, "In cmdTerminateAppsWithIRCC");
			// Without a cookie no request is sent, and the failure is reported immediately.
			if (null == authCookie) {
				commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", 
							   				  				   "Null auth cookie"));
				return;
			}
			Logger.v(LOG_TAG, "Cookie is set");
		
			HashMap<String, String> headers = buildIrccHeaders();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					String str = null;
					if (null != bytes) {
					    str = new String(bytes);
					}
					Logger.v(LOG_TAG, "status code = " + statusCode);
					if (null != headers) {
						for (Header h : headers) {
							Logger.v(LOG_TAG, "header name=" + h.getName() + " value=" + h.getValue());
						}			
					}
					if (null != bytes) {
						Logger.v(LOG_TAG, "bytes = " + str);
					}
					// Only status 200 counts as success; any other status reaching this handler is
					// reported as a generic error.
					if (statusCode == 200) {
						commandCallback.onSuccess(true);
					}
					else {
						commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", 
									  				  				   "Unkown error"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Logger.v(LOG_TAG, "status code = " + statusCode);
					if (null != headers) {
						for (Header h : headers) {
							Logger.v(LOG_TAG, "header name=" + h.getName() + " value=" + h.getValue());
						}			
					}
					if (null != responseBody) {
						String str = new String(responseBody);
						Logger.v(LOG_TAG, "bytes = " + str);
					}
					// Uses the throwable's message when one is supplied, otherwise a fixed
					// fallback text.
					String errorMsg = null != error ? error.getLocalizedMessage() : "Unknown POST error";
					commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMsg));
				}
			};
			
			// The post is asynchronous; the handler above completes the command's callback.
			AsyncHttp.getInstance().postXML(irccUrl(), headers, soapIrccEnvelope, handler);

		}	
	}
	
	////////
	// Private
	////////
	
	private String accessControlUrl() {
	
		return device.controlUrl + "/accessControl";
	}
	
	private String systemUrl() {

		return device.controlUrl + "/system";
	}	
	
	private String appControlUrl() {
		
		return device.controlUrl + "/appControl";
	}	
	
	private String irccUrl() {

		return device.controlUrl + "/IRCC";
	}
	
	private String avContentUrl() {

		return device.controlUrl + "/avContent";
	}	
	
	private HashMap<String, String> buildIrccHeaders() {
		
		HashMap<String, String> headers = new HashMap<String, String>();
		// The IRCC endpoint takes the pairing cookie as a plain header. The check in action
		// guarantees it is non-null here.
		headers.put("cookie", authCookie);
		headers.put("SOAPACTION", "urn:schemas-sony-com:service:IRCC:1#X_SendIRCC");
		return headers;
	}

}
