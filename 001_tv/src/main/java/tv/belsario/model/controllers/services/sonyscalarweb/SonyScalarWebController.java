/*
 * Drives a TV's scalar web control interface for one discovered service: pairing, wake-on-LAN
 * setup, checking and launching the app, and closing running apps over IRCC. Each operation builds
 * a command object and gives it the app id, the current auth cookie and an endpoint under
 * service.controlUrl. It then sets the retry count and executes the command with a callback.
 * Pairing through checkPairing or confirmPairing stores the auth cookie that later commands carry,
 * so pairing has to finish before those commands are built. A successful pairing also enables WOL
 * and then refreshes the stored MAC address.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

//------------------------------------------------------------------------
//
// SonyScalar based TV controller
//
//------------------------------------------------------------------------
public class SonyScalarWebController {
	/**
	 * Log tag for the controller's own messages; the inner IRCC command logs under LOG_TAG
	 * instead.
	 */
	public static final String TAG = "h";


	// ------------------------------------------------------------------------
	//
	//
	// Instance variables
	//
	//
	// ------------------------------------------------------------------------

	final private int checkPairingRetries = 3;
	/**
	 * Retry counts passed to each command's setRetries: the pairing calls and IRCC termination use
	 * 3, the remaining calls use 2.
	 */
	final private int confirmPairingRetries = 3;
	final private int terminateAppsRetries = 3;
	final private int enableWolRetries = 2;
	final private int macRetries = 2;
	final private int launchRetries = 2;
	final private int avContentRetries = 2;

	// Connected device info
	public String appName = null;
	/**
	 * Discovered device: its controlUrl is the base of every endpoint, and fetchMacAddress
	 * rewrites its mac field.
	 */
	SsdpService service = null;

	// Auth cookie returned by the pairing commands
	public String authCookie = null;

	// IRCC SOAP envelope sent to terminate running apps
	private final String soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
			+ "<s:Body>"
			+ "<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">"
			+ "<IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode>"
			+ "</u:X_SendIRCC>" + "</s:Body>" + "</s:Envelope>";

	// ------------------------------------------------------------------------
	//
	//
	// Constructor
	//
	//
	// ------------------------------------------------------------------------

	public SonyScalarWebController(String pAppName, SsdpService pService) {

		appName = pAppName;
		service = pService;
		// Starts with no cookie; only the pairing callbacks set it.
		authCookie = null;
	}

	/**
	 * Chains two commands, so the MAC fetch runs only once WOL mode has been enabled. Neither
	 * outcome reaches the pairing caller and failures are only logged, so a device can end up
	 * paired without a refreshed MAC.
	 */
	private void startWolSetup() {
		enableWol(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isWolEnabled) {
				fetchMacAddress(new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean isMacSnapsed) {
						Logger.v(TAG, "Got mac address for wol =" + service.mac);
					}

					@Override
					public void onFailure(BelsarioError error) {
						// service.mac here is still the previously known value, because
						// fetchMacAddress changes it only on success.
						Logger.v(TAG, "Failed to get mac address =" + service.mac);
					}
				});
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Failed to enable WOL =" + service.mac);
			}
		});
	}

	/**
	 * Sends SetWolMode to the system endpoint with the current cookie and passes the command's own
	 * result to callback unchanged.
	 */
	private void enableWol(final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Enabling WOL ...");
		final SetWolMode command = new SetWolMode();
		command.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getSystemUrl());
		command.setRetries(enableWolRetries)
				.execute(callback);
	}

	/**
	 * Reads system information and keeps the reported MAC in service.mac. Success is reported
	 * whenever the request succeeds, even if no MAC came back; otherwise the error is forwarded as
	 * is.
	 */
	final void fetchMacAddress(final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Getting MAC address for WOL ...");
		// Kept final so the anonymous callback can read the MAC the command parsed from the
		// response.
		final GetSystemInformation macCommand = new GetSystemInformation();
		macCommand.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getSystemUrl());
		macCommand.setRetries(macRetries)
				.execute(new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean isSuccess) {
						String macAddress = null;
						if ((macAddress = macCommand.getMacAddress()) != null) {
							// The comparison ignores case, so a reported "AA:BB:CC" against a
							// stored "aa:bb:cc" counts as unchanged and nothing is written. A null
							// stored mac never matches, so it is always replaced.
							if (!macAddress.equalsIgnoreCase(service.mac)) {
								Logger.v(TAG,
										"Updating and saving to storage MAC address for WOL="
												+ macAddress);
								service.mac = macAddress;
								// Queues a store of the discovered services, and only when the MAC
								// actually changed.
								DiscoveryEventQueue.enqueueStoreServices();
							}
						}
						callback.onSuccess(true);
					}

					@Override
					public void onFailure(BelsarioError error) {
						callback.onFailure(error);
					}
				});
	}

	// ------------------------------------------------------------------------
	//
	//
	// Helper functions
	//
	//
	// ------------------------------------------------------------------------
	private String getAccessControlUrl() {
		// Endpoints are plain concatenations, so a controlUrl of "base" gives
		// "base/accessControl". No slash is added or stripped, so a controlUrl ending in "/"
		// yields a double slash.
		return service.controlUrl + "/accessControl";
	}

	private String getSystemUrl() {
		return service.controlUrl + "/system";
	}

	private String getAppControlUrl() {
		return service.controlUrl + "/appControl";
	}

	private String getIrccUrl() {
		return service.controlUrl + "/IRCC";
	}

	private String getAvContentUrl() {
		return service.controlUrl + "/avContent";
	}

	/**
	 * Builds a new map on each call, holding the raw auth cookie as the cookie header and the
	 * X_SendIRCC SOAP action. The caller checks the cookie for null first, because HashMap would
	 * store null as a value.
	 */
	private HashMap<String, String> buildSoapHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("cookie", this.authCookie);
		headers.put("SOAPACTION",
				"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC");

		return headers;
	}

	// ------------------------------------------------------------------------
	//
	//
	// Sony Scalar Web supported commands (methods)
	//
	//
	// ------------------------------------------------------------------------

	public void checkPairing(final ICommandCallback<Boolean> commandCallback) {
		Logger.v(TAG, "In cmdCheckPairing ...");

		// RegisterClient is sent with the cookie held so far, and its boolean result tells whether
		// pairing is in place.
		final RegisterClient registerClient = new RegisterClient();

		registerClient.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getAccessControlUrl());
		registerClient.setRetries(checkPairingRetries)
				.execute(new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean isPaired) {
						Logger.v(TAG,
								"Check pairing onSuccess() isPaired = "
										+ isPaired);
						// Overwrites the stored cookie with the command's value even when isPaired
						// is false.
						authCookie = registerClient.authCookie;

						if (isPaired) {
							// WOL setup is started before the caller is told, but the caller does
							// not wait for it to finish.
							startWolSetup();
						}
						commandCallback.onSuccess(isPaired);
					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.v(TAG, "Check pairing onFailure()");
						commandCallback.onFailure(error);
					}
				});

	}

	/**
	 * Same flow as checkPairing, except that the user-entered pairingCode goes through
	 * RegisterWithPairingCode. The cookie and WOL setup are then handled the same way.
	 */
	public void confirmPairing(final String pairingCode,
			final ICommandCallback<Boolean> commandCallback) {

		final RegisterWithPairingCode pairingClient = new RegisterWithPairingCode(
				pairingCode);

		pairingClient.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getAccessControlUrl());
		pairingClient.setRetries(confirmPairingRetries)
				.execute(new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean isPaired) {
						Logger.v(TAG,
								"Confirm pairing onSuccess() isPaired = "
										+ isPaired);
						authCookie = pairingClient.authCookie;

						if (isPaired) {
							startWolSetup();
						}
						commandCallback.onSuccess(isPaired);
					}

					@Override
					public void onFailure(BelsarioError error) {
						commandCallback.onFailure(error);
					}

				});

	}

	// ------------------------------------------------------------------------
	//
	//
	// Verify that a connection to the connected device can be made with the current connection details
	//
	//
	// ------------------------------------------------------------------------

	public void verifyConnection(final ICommandCallback<Boolean> commandCallback) {

		// Reports success at once and synchronously, without sending any request to the device.
		commandCallback.onSuccess(true);

	}

	// ------------------------------------------------------------------------
	//
	//
	// Sony Scalar Web av cmd command
	//
	//
	// ------------------------------------------------------------------------

	public void sendAvContentCommand(
			final ICommandCallback<Boolean> commandCallback) {

		// Runs CheckWebAppRunning against the avContent endpoint and gives its result straight to
		// the caller's callback.
		final CheckWebAppRunning cmd = new CheckWebAppRunning();
		cmd.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getAvContentUrl());
		cmd.setRetries(avContentRetries)
				.execute(commandCallback);
	}

	// ------------------------------------------------------------------------
	//
	//
	// Sony Scalar Web appControl launch command
	//
	//
	// ------------------------------------------------------------------------

	public void launchApp(Map<String, String> launchParams,
			ICommandCallback<Boolean> callback) {

		// Starts the app named at construction through SetActiveApp on the appControl endpoint,
		// and passes its result straight to callback.
		SetActiveApp cmd = new SetActiveApp();
		cmd.setAppId(appName).setAuthCookie(authCookie)
				.setUrl(getAppControlUrl());
		cmd.setRetries(launchRetries)
				.execute(callback);
	}

	// ------------------------------------------------------------------------
	//
	//
	// Terminate (stop) all running apps with IRCC
	//
	//
	// ------------------------------------------------------------------------

	public void terminateAppsWithIrcc(ICommandCallback<Boolean> commandCallback) {
		// Unlike the scalar web commands above, this one posts a SOAP envelope to the IRCC
		// endpoint and checks the cookie itself.
		new IrccTerminateCommand()
				.setRetries(terminateAppsRetries).execute(commandCallback);
	}

	/**
	 * Declared as an inner class so that action can read the controller's authCookie, soapEnvelope
	 * and URL helpers when it runs.
	 */
	private class IrccTerminateCommand extends Command<Boolean> {
		@Override
		protected void action(final ICommandCallback<Boolean> commandCallback) {

			Logger.d(LOG_TAG, "In cmdTerminateAppsWithIRCC");

			// Make sure we have a non-null authCookie
			if (authCookie == null) {
				// With no cookie it fails without any request, and the return keeps the POST from
				// going out with a null cookie header.
				commandCallback.onFailure(BelsarioError.newError(
						"COMMAND_FAILED", "Null auth cookie"));
				return;
			}

			// Only a placeholder is logged, never the cookie value itself.
			Logger.v(LOG_TAG, "Cookie=<hidden>");

			HashMap<String, String> headers = buildSoapHeaders();

			AsyncHttp
					.getInstance()
					.postXML(
							getIrccUrl(),
							headers,
							soapEnvelope,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBytes) {
									// The body is decoded with the platform default charset and
									// used only for logging.
									String bytes = null;
									if (responseBytes != null) {
										bytes = new String(responseBytes);
									}

									Logger.v(LOG_TAG, "status code = "
											+ statusCode);
									if (headers != null) {
										for (Header header : headers) {
											Logger.v(LOG_TAG, "header name="
													+ header.getName()
													+ " value="
													+ header.getValue());
										}
									}
									if (responseBytes != null) {
										Logger.v(LOG_TAG, "bytes = " + bytes);
									}

									// Only exactly 200 counts as success. Any other status that
									// arrives here, such as 204, is reported as a generic failure.
									if (statusCode == 200) {
										commandCallback.onSuccess(true);
									} else {
										commandCallback.onFailure(BelsarioError
												.newError(
														"GENERIC_ERROR",
														"Unkown error"));
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] errorResponseBytes,
										Throwable error) {
									String bytes;
									Logger.v(LOG_TAG, "status code = "
											+ statusCode);
									if (headers != null) {
										for (Header header : headers) {
											Logger.v(LOG_TAG, "header name="
													+ header.getName()
													+ " value="
													+ header.getValue());
										}
									}
									if (errorResponseBytes != null) {
										bytes = new String(errorResponseBytes);
										Logger.v(LOG_TAG, "bytes = " + bytes);
									}

									// The error text comes from the throwable when there is one,
									// otherwise from a fixed message. The HTTP status and body are
									// only logged.
									commandCallback
											.onFailure(BelsarioError
													.newError(
															"GENERIC_ERROR",
															(error != null) ? error
																	.getLocalizedMessage()
																	: "Unknown POST error"));
								}
							});
		}
	}

}
