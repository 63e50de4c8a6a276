/*
 * Drives a TV over HTTP by posting small XML envelopes to UDAP and ROAP paths on the device's
 * address and port, and reports each outcome through an ICommandCallback<Boolean>. Pairing, app
 * store launch and key presses share buildUrl for the address and buildEnvelope for the body, and
 * each request posted here carries a UDAP/2.0 User-Agent. A key press runs in order: the mouse
 * cursor is hidden first, and only that request's outcome drives a KeyCodeCommand; sendOkKey adds
 * a DelayedSuccessCallback that schedules a further task one second later. Pairing reads and
 * writes the stored pin per device uuid through SessionStorage.
 */
package tv.belsario.model.controllers.services.udap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class UdapRemoteController {
    public static final String TAG = "a";
    // the TV's UDAP port, 8080 unless the setting (system property) tv.belsario.udap.port says otherwise
    private static final String PORT = System.getProperty("tv.belsario.udap.port", "8080");
    private static final String PAIRING_PATH = "/udap/api/pairing";
    private static final String DATA_PATH = "/udap/api/data";
    private static final String EVENT_PATH = "/udap/api/event";
    static final String COMMAND_PATH = "/udap/api/command";
    private static final String COMMAND_API = "command";
    private static final String PAIRING_API = "pairing";
    private static final String EVENT_API = "event";
    private static final String ROAP_COMMAND_PATH = "/roap/api/command/";
    /**
     * Target device: its ipAddress starts every URL built here and its uuid keys the stored
     * pairing pin.
     */
    private SsdpService udap;
    /**
     * Sent URL-encoded as item_id when launching the app store.
     */
    private String appId;

    private static final String APPLIST_GET = "applist_get";

    public UdapRemoteController(String appID, SsdpService udap) {
        this.appId = appID;
        this.udap = udap;
    }

    /**
     * Nothing is posted for the key here: the KeyCodeCommand is passed as the callback of the
     * cursor-hiding request, so it is driven by that request's success or failure, and a failure
     * reaches it before any key is sent.
     */
    void sendVirtualKeyCode(int keycode, ICommandCallback<Boolean> commandCallback) {
        KeyCodeCommand keyCodeCommand = new KeyCodeCommand(this, keycode, commandCallback);
        setCursorVisible(false, keyCodeCommand);
    }
    
    /**
     * Posts a CursorVisible event with mode auto and reports TRUE on any HTTP success; on failure
     * the status, body and throwable are dropped for a GENERIC_ERROR. In this class it is only
     * called with false, ahead of a key press.
     */
    private void setCursorVisible(final boolean visible, final ICommandCallback<Boolean> commandCallback) {
        String url = buildUrl(EVENT_PATH);
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("User-Agent", "UDAP/2.0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "CursorVisible");
        params.put("value", visible?"true":"false");
        params.put("mode", "auto");
        final String msg = buildEnvelope(EVENT_API, params);

        AsyncHttp.getInstance().postXML(url, extraHeaders, msg, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.v(TAG, "setMouseCursorVisible Success");
                commandCallback.onSuccess((Boolean.TRUE));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                Logger.v(TAG, "setMouseCursorVisible Failure");
                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error setting mouse cursor visibility"));
            }
        });
    }

    /**
     * Example: keycode 20, the OK key used by sendOkKey, gives an envelope of api type command
     * holding <name>HandleKeyInput</name> and <value>20</value>.
     */
    String buildKeyInputBody(int keycode) {
        String keyCodeValue = String.valueOf(keycode);

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "HandleKeyInput");
        params.put("value", keyCodeValue);

        return buildEnvelope(COMMAND_API, params);
    }

    /**
     * Builds one flat XML document: the declaration, an envelope, one api element whose type
     * attribute is apiType, and one child element per map entry. Children follow the map's
     * iteration order, which for a HashMap is not the order of the put calls; an empty map gives
     * an api element with no children.
     */
    private String buildEnvelope(String apiType, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<envelope>");
        builder.append("<api type=\"").append(apiType).append("\">");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(buildXmlElement(entry.getKey(), entry.getValue()));
        }
        builder.append("</api>");
        builder.append("</envelope>");
        return builder.toString();
    }

    /**
     * For key name and value showKey this gives <name>showKey</name>; an empty value, as several
     * app store fields use, gives <name></name>.
     */
    private String buildXmlElement(String key, String value) {
        return "<" + key + ">" + value + "</" + key + ">";
    }

    String buildUrl(String path) {
        return buildUrl(path, null);
    }

    private String buildUrl(String path, String target) {
        return buildUrl(path, target, null);
    }

    private String buildUrl(String path, String target, String type) {
        return buildUrl(path, target, type, null, null);
    }

    /**
     * A query is added only when target is set: type, index and number follow it as &-parameters
     * and are ignored when target is null. With target x and type y the URL ends in the path then
     * ?target=x&type=y. Values are appended as given.
     */
    private String buildUrl(String path, String target, String type, String index, String number) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(udap.ipAddress);
        builder.append(":");
        builder.append(PORT);
        builder.append(path);
        if (target != null) {
            builder.append("?target=");
            builder.append(target);
            if (type != null) {
                builder.append("&type=");
                builder.append(type);
            }
            if (index != null) {
                builder.append("&index=");
                builder.append(index);
            }
            if (number != null) {
                builder.append("&number=");
                builder.append(number);
            }
        }
        return builder.toString();
    }

    /**
     * Form-encodes with UTF-8, so a space becomes + and reserved characters become %XX escapes; it
     * returns null only if the charset lookup throws, which Java's required UTF-8 support rules
     * out.
     */
    private static String urlEncode(final String str) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encoded;
    }

    /**
     * Completes with TRUE only once a stored pin is confirmed. FALSE means either that no pin was
     * stored and the key is now shown on the TV, or that the TV answered the stored pin with 401;
     * failures of either request pass through as errors. A pin is written only when
     * confirmPairingKey succeeds.
     */
    public void pair(final ICommandCallback<Boolean> commandCallback) {
        // The stored value NONE, in any letter case, is treated as no pin for this device.
        String key = SessionStorage.getNetcastPin(udap.uuid);
        if ( key.equalsIgnoreCase("NONE") ) {
            // No stored pin yet: show the key on the TV and report
            // success with false, since pairing is not complete
            showPairingKey(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    commandCallback.onSuccess(false);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    commandCallback.onFailure(error);
                }
            });
        } else {
            confirmPairingKey(key, commandCallback);
        }
    }

    public void showPairingKey(ICommandCallback<Boolean> commandCallback) {
        Command showPairingKey = new ShowPairingKeyCommand();
        showPairingKey.setRetries(2).execute(commandCallback);
    }

    public void confirmPairingKey(String pairingKey, ICommandCallback<Boolean> commandCallback) {
        Command confirmPairingKeyCommand = new ConfirmPairingKeyCommand(pairingKey);
        confirmPairingKeyCommand.setRetries(2).execute(commandCallback);
    }

    /**
     * Asks the TV to display its pairing key with a pairing envelope named showKey and no value;
     * any HTTP success gives TRUE, any failure GENERIC_ERROR.
     */
    private class ShowPairingKeyCommand extends Command<Boolean> {
        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {
            String url = buildUrl(PAIRING_PATH);
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("User-Agent", "UDAP/2.0");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", "showKey");
            String msg = buildEnvelope(PAIRING_API, params);
            Logger.v(LOG_TAG, "ShowPairingKeyOnTV : "+msg);

            AsyncHttp.getInstance().postXML(url, extraHeaders, msg, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Logger.v(LOG_TAG, "ShowPairingKeyOnTV Success");
                    commandCallback.onSuccess((Boolean.TRUE));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    Logger.v(LOG_TAG, "ShowPairingKeyOnTV Failure");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error show pairing key"));
                }
            });
        }
    }

    /**
     * Sends the pin in a pairing envelope named hello, with the UDAP port in a port element.
     */
    private class ConfirmPairingKeyCommand extends Command<Boolean> {
        private String pairingKey;

        ConfirmPairingKeyCommand(String pairingKey) {
            this.pairingKey = pairingKey;
        }

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {
            String url = buildUrl(PAIRING_PATH);
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("User-Agent", "UDAP/2.0");

            Map<String, String> params = new HashMap<String, String>();
            params.put("name", "hello");
            params.put("value", pairingKey);
            params.put("port", PORT);

            String msg = buildEnvelope(PAIRING_API, params);
            Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV : "+msg);

            AsyncHttp.getInstance().postXML(url, extraHeaders, msg, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV Success");

                    // Cache the pairing key for next time
                    SessionStorage.putNetcastPin(udap.uuid, pairingKey);

                    commandCallback.onSuccess((Boolean.TRUE));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV Failure");
                    // A 401 is reported as success with FALSE rather than an error; nothing is
                    // written to SessionStorage, so any pin stored earlier stays and pair will
                    // send it again.
                    if (statusCode == 401) {
                        Logger.v(LOG_TAG, "Returning command success with NO");
                        commandCallback.onSuccess((Boolean.FALSE));
                    } else {
                        commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error confirming pairing"));
                    }
                }
            });
        }
    }

    /**
     * Retries are set to 2, as for pairing; the outcome is TRUE or a GENERIC_ERROR.
     */
    public void launchAppStore(ICommandCallback<Boolean> commandCallback) {
        Command launchAppStore = new LaunchAppStoreCommand();
        launchAppStore.setRetries(2).execute(commandCallback);
    }

    /**
     * Posts a SearchCMDPlaySDPContent command to the ROAP command path, not the UDAP one, naming
     * the app by appId in item_id; the other fields are fixed values, and the empty ones go out as
     * empty elements.
     */
    private class LaunchAppStoreCommand extends Command<Boolean> {
        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {

            String url = buildUrl(ROAP_COMMAND_PATH);
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("User-Agent", "UDAP/2.0");

            Map<String, String> body = new HashMap<String, String>();
            body.put("name", "SearchCMDPlaySDPContent");
            body.put("content_type", "4");
            body.put("conts_exec_type", "");
            body.put("conts_plex_type_flag", "");
            body.put("conts_search_id", "");
            body.put("conts_age", "12");
            body.put("exec_id", "");
            body.put("item_id", urlEncode(appId));
            body.put("app_type", "S");

            String msg = buildEnvelope(COMMAND_API, body);
            Logger.v(LOG_TAG, "videoURL="+url);
            Logger.v(LOG_TAG, "msg="+msg);
            AsyncHttp.getInstance().postXML(url, extraHeaders, msg, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Logger.v(LOG_TAG, "LaunchAppStore Success");
                    commandCallback.onSuccess((Boolean.TRUE));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    // Each is checked for null first, so a failure without a body or without a
                    // throwable still logs and reports.
                    if (errorResponse != null) {
                        Logger.v(LOG_TAG, errorResponse.toString());
                    }
                    if (throwable != null) {
                        Logger.v(LOG_TAG, throwable.toString());
                    }
                    Logger.v(LOG_TAG, "LaunchAppStore Failure");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error launching app store"));
                }
            });
        }
    }

    /**
     * Sends OK once through sendVirtualKeyCode; the caller's callback is not called on that first
     * success but wrapped in a DelayedSuccessCallback, which schedules a DelayedUiTask on the UI
     * thread 1000 ms later, logged as the second OK. A failure of the first key goes straight to
     * the caller.
     */
    public void sendOkKey(ICommandCallback<Boolean> commandCallback) {
        Logger.v(TAG, "Sending first OK ...");
        ICommandCallback<Boolean> delayedCallback = new DelayedSuccessCallback(this, commandCallback);
        // 20 is the key code of the remote's OK key
        sendVirtualKeyCode(20, delayedCallback);
    }
}
