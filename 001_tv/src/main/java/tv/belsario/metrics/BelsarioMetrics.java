/*
 * Builds one JSON record per event and always broadcasts it inside the app. Unless uploads are
 * switched off or no URL is configured, it then POSTs the record from a background thread. The
 * broadcast and the upload use the same serialized record, so listeners see exactly what the
 * service receives. Failures never reach the caller: a build error drops the event, and upload
 * errors are only logged.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * The SDK's metrics sink. Each event becomes one JSON object {"EVENT": name, "TIME": ms, "APP_ID":
 * ..., the host's custom attributes..., properties...}; it is broadcast locally (action tv.belsario.METRICS_EVENT_NOTIFICATION, extra
 * tv.belsario.EXTRA.METRICS_EVENT) for the analytics listeners, and POSTed to the metrics URL of the
 * config unless the upload is disabled.
 */
public class BelsarioMetrics implements IMetrics {

    private static final String TAG = "BelsarioMetrics";
    public static final String ACTION_METRICS_EVENT = "tv.belsario.METRICS_EVENT_NOTIFICATION";
    public static final String EXTRA_METRICS_EVENT = "tv.belsario.EXTRA.METRICS_EVENT";

    private final Context context;
    private final ConfigManager configManager;

    public BelsarioMetrics(Context context, ConfigManager configManager) {
        // Prefers the application context, so a sink built with an Activity does not keep that
        // Activity alive; the context is used only for the local broadcast.
        this.context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configManager = configManager;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
        final JSONObject data = new JSONObject();
        try {
            data.put("EVENT", event.name());
            data.put("TIME", System.currentTimeMillis());
            // putOpt leaves APP_ID out when the config has no app id, rather than failing.
            data.putOpt("APP_ID", configManager.getAppID());
            // the host's custom metrics/event attributes (BelsarioContext.setCustomMetricsAttributes)
            AppSessionModel.getInstance().addTo(data);
            // Properties are copied last, so a property with the same name as EVENT, TIME, APP_ID
            // or a session attribute replaces it.
            if (properties != null) {
                JSONObject props = properties.getProperties();
                for (java.util.Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, props.opt(key));
                }
            }
        } catch (JSONException e) {
            // Any JSON error drops the whole event: it is neither broadcast nor uploaded.
            Logger.w(TAG, "Could not build event " + event + ": " + e.getMessage());
            return;
        }

        // The broadcast comes before the upload checks, so listeners get the event even when
        // uploading is disabled or has no URL.
        if (context != null) {
            Intent intent = new Intent(ACTION_METRICS_EVENT);
            intent.putExtra(EXTRA_METRICS_EVENT, data.toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Both the switch and the URL are read for each event, so a change takes effect with the
        // next log call.
        if (MetricsDisableWorker.disableAllEvents) {
            Logger.v(TAG, "Upload disabled, not sending " + event);
            return;
        }
        final String url = configManager.getMetricsUrl();
        if (url == null || url.isEmpty()) {
            Logger.v(TAG, "No metrics URL configured, not sending " + event);
            return;
        }
        // data is not changed after this point, so serializing it again on the background thread
        // gives the same body as the broadcast.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                post(url, data.toString());
            }
        });
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division keeps the status class: 204 gives 2 and passes, while 404 gives 4
            // and is only logged.
            if (code / 100 != 2) {
                Logger.w(TAG, "Metrics service answered HTTP " + code);
            }
        } catch (IOException e) {
            // Connection and write errors, timeouts after 10 s included, are logged and swallowed,
            // and the event is not sent again.
            Logger.w(TAG, "Metrics upload failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
