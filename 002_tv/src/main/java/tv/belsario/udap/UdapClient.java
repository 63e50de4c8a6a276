/*
 * Drives a TV over the UDAP HTTP protocol. It sends XML envelopes by POST to port 8080 on the
 * device's internal IP, and every request carries the User-Agent UDAP/2.0. Pairing has two steps:
 * pair either asks the TV to display a key, or confirms a key saved earlier. A key that the TV
 * accepts is stored per device ID in PreferenceStore, and pair reads it back on the next call.
 * sendOk presses the OK key twice, and each press first hides the on-screen cursor. Pairing and
 * app-store requests run as Command subclasses with retries set to 2, and every result reaches the
 * caller through an ICommandCallback.
 */
package tv.belsario.udap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class UdapClient {

    public static final String TAG = UdapClient.class.getSimpleName();

    /**
     * Used for every URL built here, and also sent inside the pairing confirmation body.
     */
    private static final String PORT = "8080";

    private static final String PAIRING_PATH = "/udap/api/pairing";
    private static final String DATA_PATH = "/udap/api/data";
    private static final String EVENT_PATH = "/udap/api/event";
    private static final String COMMAND_PATH = "/udap/api/command";

    private static final String COMMAND_TYPE = "command";
    private static final String PAIRING_TYPE = "pairing";
    private static final String EVENT_TYPE = "event";

    /**
     * App launch goes to this ROAP path, unlike the other requests, which use UDAP paths.
     */
    private static final String ROAP_COMMAND_PATH = "/roap/api/command/";
    private static final String APP_LIST_TYPE = "applist_get";

    /**
     * Used only by LaunchAppStoreCommand, where it is URL-encoded into the item_id element.
     */
    private String itemId;

    /**
     * Supplies internalIp for every URL and deviceId as the key for the stored pairing PIN.
     */
    private DeviceInfo device;

    public UdapClient(String aItemId, DeviceInfo aDevice) {
        itemId = aItemId;
        device = aDevice;
    }

    public void pair(final ICommandCallback<Boolean> callback) {

        // A stored value of NONE, in any letter case, means no key has been confirmed for this
        // device yet.
        String pairingKey = PreferenceStore.getNetcastPin(device.deviceId);

        if (pairingKey.equalsIgnoreCase("NONE")) {
            // Here the TV is only asked to display its key, and success is reported as false. The
            // caller must then obtain the key and call confirmPairing with it.
            showPairingKey(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    callback.onSuccess(Boolean.FALSE);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            // A stored key is confirmed again: the result is true if the TV accepts it and false
            // on a 401.
            confirmPairing(pairingKey, callback);
        }
    }

    public void showPairingKey(final ICommandCallback<Boolean> callback) {
        new ShowPairingKeyCommand().setRetries(2).execute(callback);
    }

    public void confirmPairing(String pairingKey, final ICommandCallback<Boolean> callback) {
        new ConfirmPairingCommand(pairingKey).setRetries(2).execute(callback);
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        new LaunchAppStoreCommand().setRetries(2).execute(callback);
    }

    /**
     * Sends the OK key code twice, with the second press 1000 ms after the first succeeds. The
     * final result is posted to the UI thread. A failure of the first press is passed straight to
     * the caller on whatever thread reports it.
     */
    public void sendOk(final ICommandCallback<Boolean> callback) {

        // 20 is the OK key code
        Logger.v(TAG, "Sending first OK ...");
        sendKeyCode(20, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(final Boolean aBoolean) {
                Logger.v(TAG, "Sending second OK (after 1000 ms) ...");
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendKeyCode(20, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean aBoolean) {
                                Logger.v(TAG, "Success");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(aBoolean);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final BelsarioError error) {
                                Logger.v(TAG, "Failure");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(error);
                                    }
                                });
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Each key press is two requests: hide the cursor, then send HandleKeyInput. If hiding the
     * cursor fails, the key is never sent and that error is returned.
     */
    private void sendKeyCode(final int keyCode, final ICommandCallback<Boolean> callback) {

        // disable cursor before sending OK requests
        setMouseCursorVisible(false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

                // The 150 ms pause blocks whichever thread runs this callback. If it is
                // interrupted, the trace is printed and the key is still sent.
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String body;
                String url = buildUrl(COMMAND_PATH);

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "UDAP/2.0");

                body = buildKeyInputXml(keyCode);

                AsyncHttp.getInstance().postXML(url, headers, body, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.v(TAG, "sendVirtualKeyCode Success");
                        // Success is reported whatever the status code, as long as the HTTP layer
                        // calls onSuccess.
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Logger.v(TAG, "sendVirtualKeyCode Failure");
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error sending virtual key code"));
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });

    }

    /**
     * Posts a CursorVisible event in auto mode; the body carries the value as the text true or
     * false.
     */
    private void setMouseCursorVisible(boolean on, final ICommandCallback<Boolean> callback) {

        String url = buildUrl(EVENT_PATH);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "UDAP/2.0");

        Map<String, String> elements = new HashMap<String, String>();
        elements.put("name", "CursorVisible");
        elements.put("value", on ? "true" : "false");
        elements.put("mode", "auto");

        String body = buildEnvelope(EVENT_TYPE, elements);

        AsyncHttp.getInstance().postXML(url, headers, body, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.v(TAG, "setMouseCursorVisible Success");
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.v(TAG, "setMouseCursorVisible Failure");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error setting mouse cursor visibility"));
            }
        });
    }

    /**
     * For example, key code 20 becomes a command envelope with a name element HandleKeyInput and a
     * value element 20.
     */
    private String buildKeyInputXml(int keyCode) {

        String value = String.valueOf(keyCode);

        String msg = "";

        Map<String, String> elements = new HashMap<String, String>();
        elements.put("name", "HandleKeyInput");
        elements.put("value", value);

        msg = buildEnvelope(COMMAND_TYPE, elements);

        return msg;
    }

    /**
     * Wraps the elements in an envelope holding one api element with the given type attribute.
     * Elements come from a HashMap, so their order in the body follows the map's iteration order,
     * not the order of the put calls. Only element text is escaped; names and the type are
     * inserted as given.
     */
    private String buildEnvelope(String type,
                                 Map<String, String> elements) {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<envelope>");
        builder.append("<api type=\"").append(type).append("\">");
        for (Map.Entry<String, String> entry : elements.entrySet()) {
            builder.append(buildElement(entry.getKey(), entry.getValue()));
        }
        builder.append("</api>");
        builder.append("</envelope>");
        return builder.toString();
    }

    /**
     * A null text comes back null from escapeXml, and string concatenation writes it as the
     * literal text null.
     */
    private String buildElement(String name, String text) {
        return "<" + name + ">" + escapeXml(text) + "</" + name + ">";
    }

    // Escapes markup characters in element text
    private static String escapeXml(String text) {
        if (null == text) {
            return null;
        }
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time; for example, a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String buildUrl(String path) {
        return buildUrl(path, null);
    }

    private String buildUrl(String path, String target) {
        return buildUrl(path, target, null);
    }

    private String buildUrl(String path, String target, String type) {
        return buildUrl(path, target, type, null, null);
    }

    private String buildUrl(String path, String target, String type,
                            String index, String number) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(device.internalIp);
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

    private class ConfirmPairingCommand extends Command<Boolean> {

        private String pairingKey;

        ConfirmPairingCommand(String aPairingKey) {
            pairingKey = aPairingKey;
        }

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {
            String url = buildUrl(PAIRING_PATH);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "UDAP/2.0");

            Map<String, String> elements = new HashMap<String, String>();
            elements.put("name", "hello");
            elements.put("value", pairingKey);
            elements.put("port", "8080");
            String body = buildEnvelope(PAIRING_TYPE, elements);

            Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV");
            AsyncHttp.getInstance().postXML(url, headers, body, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ConfirmPairingCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Success");

                    // Remember the confirmed key for this device
                    PreferenceStore.setNetcastPin(device.deviceId, pairingKey);

                    commandCallback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Logger.v(ConfirmPairingCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Failure");

                    // A 401 means the TV rejected the key. It is reported as a successful command
                    // with result false, so callers can tell a wrong PIN apart from a network or
                    // protocol error.
                    if (statusCode == 401) {
                        Logger.v(ConfirmPairingCommand.this.LOG_TAG, "Returning command success with NO");

                        // Incorrect Pin set.
                        commandCallback.onSuccess(false);
                    } else {
                        commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error confirming pairing"));
                    }
                }
            });
        }
    }

    private class ShowPairingKeyCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {

            String url = buildUrl(PAIRING_PATH);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "UDAP/2.0");

            Map<String, String> elements = new HashMap<String, String>();
            // The envelope carries only the showKey name and no value; the TV is expected to
            // display its pairing key.
            elements.put("name", "showKey");

            String body = buildEnvelope(PAIRING_TYPE, elements);

            Logger.v(LOG_TAG, "ShowPairingKeyOnTV : " + body);
            AsyncHttp.getInstance().postXML(url, headers, body, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Success");

                    commandCallback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Failure");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error show pairing key"));
                }
            });
        }
    }

    private class LaunchAppStoreCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {

            String url = buildUrl(ROAP_COMMAND_PATH);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "UDAP/2.0");

            // The empty fields are still sent, each as an empty element.
            Map<String, String> elements = new HashMap<String, String>();
            elements.put("name", "SearchCMDPlaySDPContent");
            elements.put("content_type", "4");
            elements.put("conts_exec_type", "");
            elements.put("conts_plex_type_flag", "");
            elements.put("conts_search_id", "");
            elements.put("conts_age", "12");
            elements.put("exec_id", "");
            // The item ID is URL-encoded here, and buildElement then XML-escapes the encoded text.
            elements.put("item_id", urlEncode(itemId));
            elements.put("app_type", "S");

            String body = buildEnvelope(COMMAND_TYPE, elements);

            Logger.v(LOG_TAG, "videoURL=" + url);
            Logger.v(LOG_TAG, "msg=" + body);

            AsyncHttp.getInstance().postXML(url, headers, body, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Success");
                    commandCallback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // Only the array's identity string is logged, not its contents.
                    if (null != responseBody) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, responseBody.toString());
                    }

                    if (null != error) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, error.toString());
                    }

                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Failure");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error launching app store"));
                }
            });
        }
    }

    /**
     * Uses form encoding, so spaces become + and slashes %2F; for example, a b/c gives a+b%2Fc. If
     * encoding throws, the trace is printed and null is returned.
     */
    private static String urlEncode(String input) {
        String output = null;
        try {
            output = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }
}
