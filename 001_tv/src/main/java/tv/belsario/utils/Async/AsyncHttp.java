/*
 * Sends HTTP requests off the calling thread and hands each result to an AsyncHttpResponseHandler.
 * Each public verb method builds the body and its default content type: form-encoded params, UTF-8
 * text, XML or JSON. It then calls request, which captures the caller's Looper and queues execute
 * on AsyncManager's background runner. execute opens the connection, applies timeouts and headers,
 * writes the body, then reads the status, headers and body, and disconnects in every case. The
 * outcome, including any exception, is posted to the caller's Looper or run directly on the
 * background thread.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import tv.belsario.utils.Logger;

/**
 * Asynchronous HTTP client over HttpURLConnection. Each request runs on a background thread; the
 * handler is called on the thread that made the request when that thread has a Looper (e.g. the UI
 * thread), otherwise on the background thread.
 */
public class AsyncHttp {

    private static final String TAG = "AsyncHttp";

    /**
     * Default limits are 10 s to connect and 15 s between reads. The fast values below replace
     * both when execute gets fast=true.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;
    /** Shorter limits for the quick look-ups made during discovery. */
    private static final int FAST_CONNECT_TIMEOUT_MS = 3000;
    private static final int FAST_READ_TIMEOUT_MS = 5000;

    /**
     * Caller headers are compared to this name ignoring case, so a caller's own content type wins
     * over the default one.
     */
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Created lazily in getInstance and guarded by the class lock of that synchronized method.
     */
    private static AsyncHttp instance;

    public static synchronized AsyncHttp getInstance() {
        if (instance == null) {
            instance = new AsyncHttp();
        }
        return instance;
    }

    /**
     * Package-private, so code outside the package goes through getInstance, while classes in this
     * package can build their own.
     */
    AsyncHttp() {
    }

    // GET

    public void get(String url, AsyncHttpResponseHandler handler) {
        // Null headers, no body, no content type and the normal timeouts.
        request("GET", url, null, null, null, false, handler);
    }

    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler) {
        request("GET", url, headers, null, null, false, handler);
    }

    /**
     * @param trustDeviceCertificate for an https URL of a device on the local network that serves
     *                               a self-signed certificate for its IP address (e.g. a SmartCast
     *                               TV): accept its certificate without checking it against the
     *                               platform trust store or the host name
     */
    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler,
                    boolean trustDeviceCertificate) {
        request("GET", url, headers, null, null, false, trustDeviceCertificate, handler);
    }

    public void getFast(String url, AsyncHttpResponseHandler handler) {
        // Same as get(url, handler) but with the 3 s connect and 5 s read limits.
        request("GET", url, null, null, null, true, handler);
    }

    // POST

    /**
     * POSTs the params form-encoded (an empty body when params is null).
     */
    public void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        // A null params map still encodes to an empty array, so the request becomes a POST with a
        // zero-length body and this content type.
        request("POST", url, null, encodeParams(params), "application/x-www-form-urlencoded", false, handler);
    }

    /**
     * POSTs the params as a text/plain body of key=value pairs joined by '&' (the form DIAL takes
     * its launch data in).
     */
    public void postText(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        // The body is the same as post's, URL-encoding included: e.g. {a=1 2} becomes a=1+2. Only
        // the declared content type differs.
        request("POST", url, null, encodeParams(params), "text/plain; charset=utf-8", false, handler);
    }

    public void postXML(String url, Map<String, String> headers, String xml, AsyncHttpResponseHandler handler) {
        // A null xml gives a null body, so nothing is written and no content type is set.
        request("POST", url, headers, bytes(xml), "text/xml; charset=utf-8", false, handler);
    }

    public void postJSON(String url, JSONObject json, AsyncHttpResponseHandler handler) {
        postJSON(url, null, json, handler);
    }

    public void postJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler) {
        // A null json skips both the body and the content type, which sends a POST without a body.
        request("POST", url, headers, json != null ? bytes(json.toString()) : null, "application/json", false, handler);
    }

    // PUT / DELETE

    public void put(String url, AsyncHttpResponseHandler handler) {
        // An empty array rather than null makes execute turn on output and write zero bytes,
        // giving a PUT with an empty body.
        request("PUT", url, null, new byte[0], null, false, handler);
    }

    public void putJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler) {
        request("PUT", url, headers, json != null ? bytes(json.toString()) : null, "application/json", false, handler);
    }

    /**
     * @param trustDeviceCertificate as for {@link #get(String, Map, AsyncHttpResponseHandler, boolean)}
     */
    public void putJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler,
                        boolean trustDeviceCertificate) {
        request("PUT", url, headers, json != null ? bytes(json.toString()) : null, "application/json", false,
                trustDeviceCertificate, handler);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        // No body, so execute writes nothing and sets no content type.
        request("DELETE", url, null, null, null, false, handler);
    }

    // Implementation

    private static byte[] bytes(String s) {
        // Always UTF-8, whatever the platform default. Null stays null, so callers can pass it
        // through to mean no body.
        return s != null ? s.getBytes(StandardCharsets.UTF_8) : null;
    }

    /**
     * Builds key=value pairs joined by '&', each part URL-encoded as UTF-8, with a null value
     * encoded as empty. For example {q=a b, x=null} gives q=a+b&x=. Pair order follows the map's
     * iteration order.
     */
    private static byte[] encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // The separator goes before every pair except the first.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch only converts the checked
                // exception into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return bytes(sb.toString());
    }

    private void request(String method, String url, Map<String, String> headers, byte[] body,
                         String contentType, boolean fast, AsyncHttpResponseHandler handler) {
        // Every overload without a certificate flag passes false here.
        request(method, url, headers, body, contentType, fast, false, handler);
    }

    private void request(final String method, final String url, final Map<String, String> headers,
                         final byte[] body, final String contentType, final boolean fast,
                         final boolean trustDeviceCertificate, final AsyncHttpResponseHandler handler) {
        // The Looper is read on the calling thread before the hop to the background; inside run,
        // myLooper would return the background thread's Looper, if it has one.
        Looper looper = Looper.myLooper();
        final Handler resultHandler = looper != null ? new Handler(looper) : null;
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                execute(method, url, headers, body, contentType, fast, trustDeviceCertificate, handler, resultHandler);
            }
        });
    }

    private void execute(String method, String url, Map<String, String> headers, byte[] body,
                         String contentType, boolean fast, boolean trustDeviceCertificate,
                         final AsyncHttpResponseHandler handler, Handler resultHandler) {
        // Status stays 0 when the request fails before a response code is read, and sendResponse
        // treats 0 as a failure.
        int status = 0;
        Header[] responseHeaders = null;
        byte[] responseBody = null;
        Throwable error = null;
        HttpURLConnection connection = null;
        try {
            Logger.v(TAG, method + " " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (trustDeviceCertificate && connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(deviceSocketFactory());
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(fast ? FAST_CONNECT_TIMEOUT_MS : CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(fast ? FAST_READ_TIMEOUT_MS : READ_TIMEOUT_MS);
            // Caches are bypassed so that every call reaches the server.
            connection.setUseCaches(false);
            boolean contentTypeSet = false;
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // An entry with a null name cannot be set as a request property, so it is
                    // skipped.
                    if (h.getKey() == null) {
                        continue;
                    }
                    connection.setRequestProperty(h.getKey(), h.getValue());
                    // Records whether any caller header was a content type, so the default below
                    // does not add a second one.
                    contentTypeSet |= CONTENT_TYPE.equalsIgnoreCase(h.getKey());
                }
            }
            // Only requests with a body turn on output and write. With a null body, as in get or
            // delete, nothing is sent after the headers.
            if (body != null) {
                if (!contentTypeSet && contentType != null) {
                    connection.setRequestProperty(CONTENT_TYPE, contentType);
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request when writing the body has not already done so.
            status = connection.getResponseCode();
            responseHeaders = readHeaders(connection);
            InputStream in;
            // getInputStream throws for error statuses such as 404, so an error response's body is
            // read from the error stream instead. If that stream is null, readAll returns a null
            // body.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            responseBody = readAll(in);
        } catch (Throwable t) {
            Logger.w(TAG, method + " " + url + " failed: " + t);
            error = t;
        } finally {
            // Disconnect runs after both success and failure, so the connection is released before
            // the result is delivered.
            if (connection != null) {
                connection.disconnect();
            }
        }
        Logger.v(TAG, method + " " + url + " -> " + status);
        // Copied into final locals so the anonymous Runnable can capture them.
        final int fStatus = status;
        final Header[] fHeaders = responseHeaders;
        final byte[] fBody = responseBody;
        final Throwable fError = error;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                handler.sendResponse(fStatus, fHeaders, fBody, fError);
            }
        };
        // With no handler the request still runs and is logged, but nothing is delivered.
        if (handler == null) {
            return;
        }
        // Posting to the captured Looper runs the handler on the thread that made the request,
        // e.g. the UI thread. Without a Looper the callback runs on the background thread that did
        // the I/O.
        if (resultHandler != null) {
            resultHandler.post(deliver);
        } else {
            deliver.run();
        }
    }

    private static SSLSocketFactory deviceSocketFactory;

    /**
     * A socket factory that accepts whatever certificate the device presents.
     */
    private static synchronized SSLSocketFactory deviceSocketFactory() throws Exception {
        if (deviceSocketFactory == null) {
            TrustManager acceptDevice = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{acceptDevice}, null);
            deviceSocketFactory = context.getSocketFactory();
        }
        return deviceSocketFactory;
    }

    /**
     * Flattens the header map into one Header per value. A name with two values, e.g. two
     * Set-Cookie lines, yields two Headers with the same name.
     */
    private static Header[] readHeaders(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        Map<String, List<String>> fields = connection.getHeaderFields();
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue; // the status line
                }
                for (String value : e.getValue()) {
                    list.add(new Header(e.getKey(), value));
                }
            }
        }
        return list.toArray(new Header[0]);
    }

    /**
     * Reads to the end in 8 KB chunks and closes the stream even when a read throws. A null stream
     * gives null rather than an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
