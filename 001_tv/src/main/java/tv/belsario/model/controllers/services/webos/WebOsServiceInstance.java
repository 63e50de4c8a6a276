package tv.belsario.model.controllers.services.webos;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import commands.core.FetchStringCommand;
import commands.core.ForegroundAppCommand;
import commands.core.HelloCommand;
import commands.core.LaunchAppCommand;
import commands.core.LaunchWebAppCommand;
import commands.core.ListAppsCommand;
import commands.core.PinPairingCommand;
import commands.core.ReconfirmPairingCommand;
import commands.core.RegisterPairingCommand;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallPoller;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallStatusSource;
import tv.belsario.model.controllers.services.common.wsprocessor.WsCommandProcessor;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.webos.commands.nonws.IsAppStoreRunningCommand;
import tv.belsario.model.controllers.services.webos.commands.nonws.LaunchWebOSAppCommand;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.helpers.TrustManagerProvider;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Service instance for webOS devices.
 */
public class WebOsServiceInstance implements AppInstallStatusSource {
	public static final String TAG = "a";
	
	// Constants
	public static final String WSS_SCHEME = "wss";
	public static final String WS_SCHEME = "ws";
	public static final String PORT_3001 = "3001";
	public static final String PORT_3000 = "3000";

	ScreenDeviceConfig config;
	private String appStoreId;
	private SsdpService ssap;
	private AppInstallPoller pollHelper;
	WsMetricsListener metricsListener;
	
	final String wssScheme;
	final String wssPort;
	final String wsScheme;
	final String wsPort;

	
	// IP
	private static String IP_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
	
	// WebSocket
	private WsCommandProcessor wsProcessor;

	public WebOsServiceInstance(ScreenDeviceConfig config,
			SsdpService ssap) {
		this.config = config;
		this.appStoreId = config.mAppStoreId;
		this.ssap = ssap;

		this.wssScheme = WSS_SCHEME;
		this.wssPort = PORT_3001;
		this.wsScheme = WS_SCHEME;
		this.wsPort = PORT_3000;

        // The secure endpoint is tried first; the plain one is only the fallback the processor
        // switches to when the secure connection fails.
        URI primaryuri = createUri(wssScheme, wssPort);
	    URI fallbackuri = createUri(wsScheme, wsPort);
		// Both URIs are built once here from ssap.ipAddress, so a later change of the device
		// address is not picked up by this instance.
		this.wsProcessor = new WsCommandProcessor(primaryuri, fallbackuri);

		// Set the TrustManager
		this.wsProcessor.setTrustManagers(TrustManagerProvider.createTrustManagers());
		
		// The poller calls back into checkInstalled and getAppId, so it needs this instance fully
		// set up before it is used.
		this.pollHelper = new AppInstallPoller(this);
		
		Logger.v(TAG, "WebOsServiceInstance = " + ssap.toDetailString());
	}

	/**
	 * Computes uri given the scheme and port
	 *
	 * @param scheme
	 * @param port
	 * @return
	 */
	private URI createUri(@NonNull final String scheme, @NonNull final String port ) {
	    return URI.create( scheme + "://" + ssap.ipAddress + ":" + port );
    }

    /**
     * Build a URI
     *
     * @param givenuri
     * @param givenscheme
     * @param givenport
     * @return
     */
	URI buildUrl(@NonNull String givenuri, @NonNull String givenscheme, @NonNull String givenport) {
		// Replace scheme
		// wss ==> ws conversion
		if ( givenuri.contains(WSS_SCHEME) && WS_SCHEME.equals( givenscheme ) ) {
			givenuri = givenuri.replace(WSS_SCHEME, WS_SCHEME);
		}
		// ws ==> wss conversion
		else if ( !givenuri.contains(WSS_SCHEME) && givenuri.contains(WS_SCHEME) && WSS_SCHEME.equals( givenscheme ) ) {
			givenuri = givenuri.replace(WS_SCHEME, WSS_SCHEME);
		}

		// Update the port based on the secured or fallback port
		String updateduri = givenuri.replace(PORT_3001, givenport);
		updateduri = updateduri.replace(PORT_3000, givenport);

		// If we do not contain the right port
		// Append the port at the end
		if ( !updateduri.contains(PORT_3000) && !updateduri.contains(PORT_3001) )  {
			updateduri = addPortToIp(updateduri, givenport);
		}

		Logger.v(TAG, "Built URL = " + updateduri );
		return URI.create(updateduri);
	}

	/**
	 * Matches the ip address and injects the port for it
	 * 
	 * @param url
	 * @param port
	 * @return
	 */
	public static String addPortToIp(String url, String port) {

		// Only the first IPv4 match is used, and only dotted quads with octets 0 to 255 match.
		// Host names never get a port.
		Pattern pattern = Pattern.compile(IP_PATTERN);
		Matcher matcher = pattern.matcher(url);

		if (matcher.find()) {
			String ip = matcher.group();
			Logger.v(TAG, "Given URL = " + url + ", matched ip = " + ip);
			// replaceAll treats the IP as a regex, so its dots match any character; every
			// occurrence of the match gets the port, not just the first.
			url = url.replaceAll(ip, ip + ":" + port);
		}
		Logger.v(TAG, "Final URL = " + url);
		return url;
	}

	/*
	 * === Commands ===
	 */

	/**
	 * Polls until the app store is running in the foreground
	 */
	final void pollForAppStore(final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Polling for app store in foreground");

		final IsAppStoreRunningCommand isAppStoreRunningCommand =
		    new IsAppStoreRunningCommand(wsProcessor);

		final ExponentialRetriesCommand exponentialRetriesCommand =
		    new ExponentialRetriesCommand(isAppStoreRunningCommand);

		// A multiplier of 1 keeps the delay between retries constant instead of growing.
		exponentialRetriesCommand.setRetryDelayMultiplier(1);
		// Up to 45 checks within a 30 second overall limit; whichever is reached first ends the
		// polling with a failure.
		exponentialRetriesCommand.setTimeout(30 * 1000L);
		exponentialRetriesCommand.setRetries(45);
		exponentialRetriesCommand.execute(callback);
	}


	/**
	 * 
	 * @param shouldSendEnter
	 * @param callback
	 */
	private void wakeUpDevice(final boolean shouldSendEnter, final ICommandCallback<Boolean> callback ) {

		// Key "0" wakes the device. When shouldSendEnter is true, ENTER follows whether the wake
		// key succeeds or fails.
		wakeUpWithKey("0", shouldSendEnter, callback);
	}

	/**
	 * Sends the given key to the device
	 * 
	 * @param strKeyCode
	 * @param callback
	 */
	final void sendKey(String strKeyCode, ICommandCallback<Boolean> callback ) {
        SendKeyRequest sendKeyRequest = new SendKeyRequest(this, strKeyCode, callback);
        fetchString(sendKeyRequest);
	}

	/*
	 * ===  Pairing Service === 
	 */

	/**
	 * Retrieve device info over a websocket
	 */
	public void fetchInfo(ICommandCallback<JSONObject> callback) {
		HelloCommand helloCommand = 
				new HelloCommand(callback);
		wsProcessor.addCommand(helloCommand);
	}

	/**
	 * Sends reconfirm command if webos pin is found and retrieved
	 */
	public void reconfirmPairing(ICommandCallback<Boolean> callback) {

		// A stored value of null, empty or "NONE" means the device was never paired, and the
		// callback then receives success with false.
		String clientKey = SessionStorage.getWebosPin(ssap.uuid);
		Logger.v(TAG, "Reconfirm pairing - client key " + clientKey);

		if ( clientKey == null || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE") ) {
			callback.onSuccess(false);
			return;
		}

		ReconfirmPairingCommand reconfirmPairingCommand = new ReconfirmPairingCommand(callback);
		reconfirmPairingCommand.clientKey = clientKey;
		wsProcessor.addCommand(reconfirmPairingCommand);
	}

	/**
	 * Requests pairing with the device
	 */
	public void requestPairing(ICommandCallback<Boolean> callback) {

		RegisterPairingCommand registerPairingCommand = 
				new RegisterPairingCommand(callback);
		
		registerPairingCommand.setServiceId(ssap.uuid);
		wsProcessor.addCommand(registerPairingCommand);
	}

	/**
	 * Pairs with the device using the given pin
	 * @param mPin
	 * @param callback
	 */
	public void pairWithKey(final String mPin, ICommandCallback<Boolean> callback ) {
		PinPairingCommand pinPairingCommand = 
				new PinPairingCommand(mPin, callback);
		
		pinPairingCommand.setServiceId(ssap.uuid);
		wsProcessor.addCommand(pinPairingCommand);
	}

	/**
	 * Launch the app store on the TV
	 */
	public void launchAppStoreAndPoll(ICommandCallback<Boolean> callback) {
		// Execute the command
		// And after the app store success, poll for it being up and running in foreground
		this.launchAppStore(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(final Boolean success) {

				pollForAppStore(new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean res) {
					    // extra delay before reporting success
					    long extraDelayMsec = JSONReader.getInteger(config.mJson, "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds",
                                4000);

                        Logger.v(TAG, "Delaying success for time (msecs) = " + extraDelayMsec);
					    AsyncManager.runOnUIDelayed( new Runnable() {
                            @Override
                            public void run() {
                                Logger.v(TAG, "Calling launch app store success");
                                // Runs on the UI thread after the delay, not on the thread that
                                // reported the poll result.
                                callback.onSuccess(res);
                            }
                        }, extraDelayMsec);
					}

					@Override
					public void onFailure(BelsarioError error) {
						callback.onFailure(error);
					}
				});
			}

			@Override
			public void onFailure(BelsarioError error) {
				// On failure right away
				callback.onFailure(error);
			}
		});
	}

	public void launchAppStore(ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Launching app store");
		// Set the retry count and retry time interval
		Command command = new LaunchWebOSAppCommand(wsProcessor, appStoreId);
		// Up to 3 attempts within a 30 second limit; the polling above only starts after this
		// succeeds.
		command.setRetries(3).setTimeout(30 * 1000L);
		command.execute(callback);
	}

    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Confirming app install");
		// Sends the wake key and then ENTER, which accepts the install prompt shown in the app
		// store.
		wakeUpDevice(true, callback);
	}

	@Override
	public void checkInstalled(ICommandCallback<Boolean> callback) {
		ListAppsCommand listAppsCommand = new ListAppsCommand(appStoreId, callback);
		wsProcessor.addCommand(listAppsCommand);
	}

	@Override
	public String getAppId() {
		return appStoreId;
	}

	public void waitForAppInstall(ICommandCallback<Boolean> callback) {

		Logger.v(TAG, "Polling for app install success");
		pollHelper.startPolling(callback);
	}

	/*
	 * ===  Player Service === 
	 */

	/**
	 * Launches the app with given parameters 
	 * 
	 * @param params
	 * @param callback
	 */
	public void launchApp( HashMap<String, String> params, ICommandCallback<Boolean> callback ) {
		Logger.v(TAG, "Invoking CommandLaunchApp ...");
		LaunchAppCommand launchAppCommand = 
				new LaunchAppCommand(appStoreId, params, callback);
		
		wsProcessor.addCommand(launchAppCommand);
	}

    /**
     * Launches a web app with given parameters
     * @param params
     * @param callback
     */
	public void launchWebApp( HashMap<String, String> params, ICommandCallback<Boolean> callback ) {
		Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
		LaunchWebAppCommand launchWebAppCommand =
				new LaunchWebAppCommand(appStoreId, params, callback);

		wsProcessor.addCommand(launchWebAppCommand);
	}

	/**
	 * Check whether the redirect app is running
	 */
    public void checkClaspRedirect(ICommandCallback<Boolean> callback) {
        isAppRunning("com.lgsmartplatform.redirect.clasptvlg", callback);
    }
	
	/**
	 * Check whether the app store is on the top/foreground/running
	 * @param callback
	 */
	public void isAppStoreRunning(ICommandCallback<Boolean> callback) {
		isAppRunning(appStoreId, callback);
	}
	/**
	 * Check whether a specific app is running in the foreground on an lg device
	 * @param operatingAppId
	 * @param callback
	 */
	public void isAppRunning(final String operatingAppId, final ICommandCallback<Boolean> callback) {

        ForegroundAppCommand foregroundAppCommand =
                new ForegroundAppCommand(
                        new ICommandCallback<String>() {
                            @Override
                            public void onSuccess(String runningWebosAppId) {

                                // The comparison ignores case. Null, "NONE" or any other app id
                                // counts as not running and is reported through onSuccess(false),
                                // not onFailure.
                                if ( runningWebosAppId == null || (runningWebosAppId.equalsIgnoreCase("NONE")) || !runningWebosAppId.equalsIgnoreCase(operatingAppId) ) {

                                    Logger.d(TAG, "App is not running with id = " + operatingAppId);
                                    callback.onSuccess(false);

                                } else {

                                    Logger.d(TAG, "App is running with id = " + operatingAppId);
                                    callback.onSuccess(true);
                                }
                            }

                            @Override
                            public void onFailure(BelsarioError error) {

                                String errorMessage = "Unknown error";
                                if ( error != null ) {
                                    // error may be null here, and it is still forwarded to the
                                    // caller unchanged.
                                    errorMessage = error.getLocalizedMessage();
                                }
                                Logger.e( TAG, "Failed to verify running state of the app = " + operatingAppId + " error = " + errorMessage );
                                callback.onFailure(error);
                            }
                        }
                );
        wsProcessor.addCommand( foregroundAppCommand );
    }

    /**
	 * Sends the given wake up key, optionally followed by the ENTER key
	 */

	public void wakeUpWithKey(String strWakeupKey, final boolean shouldSendEnter, final ICommandCallback<Boolean> callback ) {
		Logger.v(TAG, "Invoking WAKEUP ...");

		this.sendKey(strWakeupKey, new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean status) {

				if(shouldSendEnter) {

					Logger.v(TAG, "WAKEUP onSuccess()");
					Logger.v(TAG, "Invoking ENTER ...");
					sendKey("ENTER", new ICommandCallback<Boolean>() {

						@Override
						public void onSuccess(Boolean status) {
							Logger.v(TAG, "ENTER onSuccess()");
							if (callback != null) {
								callback.onSuccess(status);
							}
						}

						@Override
						public void onFailure(BelsarioError error) {
							Logger.v(TAG, "ENTER onFailure()");
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					});

				} else {

					if (callback != null) {
						callback.onSuccess(status);
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {

				// On a wake-key failure with ENTER requested, the wake error is dropped and the
				// ENTER result alone decides the outcome.
				if(shouldSendEnter) {

					Logger.v(TAG, "WAKEUP onFailure()");
					Logger.v(TAG, "Invoking ENTER ...");
					sendKey("ENTER", new ICommandCallback<Boolean>() {

						@Override
						public void onSuccess(Boolean status) {
							Logger.v(TAG, "ENTER onSuccess()");
							if (callback != null) {
								callback.onSuccess(status);
							}
						}

						@Override
						public void onFailure(BelsarioError error) {
							Logger.v(TAG, "ENTER onFailure()");
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					});

				} else {

					if (callback != null) {
						callback.onFailure(error);
					}
				}
			}
		});
	}

	/*
	 * === Utils
	 */

	/**
	 * Fetches a string from the device over the websocket
	 * @param callback
	 */
	public void fetchString(final ICommandCallback<String> callback) {
		FetchStringCommand fetchStringCommand = 
				new FetchStringCommand(callback);
		wsProcessor.addCommand(fetchStringCommand);
	}

	/**
	 * Register websocket metrics listener
	 * 
	 * @param wsMetricsListener
	 */
	public void setMetricsListener(@NonNull final WsMetricsListener wsMetricsListener) {
		// Set the listener
		metricsListener = wsMetricsListener;

		// The listener goes to the processor as well, so connection metrics reach it through
		// there.
		wsProcessor.setMetricsListener(metricsListener);
	}

	public boolean isConnected() {
		return wsProcessor.isConnected();
	}
}
