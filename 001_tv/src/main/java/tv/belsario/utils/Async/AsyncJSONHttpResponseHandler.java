/*
 * Routes an AsyncHttp result by the shape of its body. The final byte[] onSuccess and onFailure
 * both run decode, then call the matching JSONObject, JSONArray or String overload. Subclasses
 * override only the overloads they expect, and the others just log a warning. A body that fails to
 * parse on a success is turned into a String failure carrying the parse error.
 */
package tv.belsario.utils.Async;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

import tv.belsario.utils.Logger;

/**
 * Decodes the response body as JSON: a JSON object, a JSON array, or else the plain text, each
 * passed to its own onSuccess / onFailure. An empty body counts as a null JSON object; a body that
 * starts like JSON but does not parse goes to the String onFailure with the parse error.
 */
public class AsyncJSONHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Also receives a null response when the body is empty or absent.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.w(TAG, "onSuccess(JSONObject) not handled, status=" + statusCode);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Logger.w(TAG, "onSuccess(JSONArray) not handled, status=" + statusCode);
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.w(TAG, "onSuccess(String) not handled, status=" + statusCode);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        Logger.w(TAG, "onFailure(JSONObject) not handled, status=" + statusCode + " error=" + error);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        Logger.w(TAG, "onFailure(JSONArray) not handled, status=" + statusCode + " error=" + error);
    }

    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
        Logger.w(TAG, "onFailure(String) not handled, status=" + statusCode + " error=" + error);
    }

    /**
     * @return a JSONObject, a JSONArray, the trimmed text, or null for an empty body
     */
    private static Object decode(byte[] body) throws JSONException {
        // An absent body, e.g. from a request that failed before reading, decodes like an empty
        // one.
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        // trim keeps U+FEFF because it is not whitespace, so a leading byte order mark is removed
        // here, letting a body of BOM plus {"a":1} still start with '{'.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return null;
        }
        // Only text starting with { or [ is parsed, and anything else, e.g. OK or 42, is returned
        // as text. nextValue reads just the first value, so text after a complete object or array
        // is ignored.
        if (text.startsWith("{") || text.startsWith("[")) {
            return new JSONTokener(text).nextValue();
        }
        return text;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Object decoded;
        try {
            decoded = decode(responseBody);
        } catch (JSONException e) {
            // responseBody cannot be null here, because decode returns null for a null body before
            // any parsing.
            onFailure(statusCode, headers, new String(responseBody, StandardCharsets.UTF_8), e);
            return;
        }
        // An empty body is cast to JSONObject, so it reaches the JSONObject overload as null.
        if (decoded == null || decoded instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) decoded);
        } else if (decoded instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) decoded);
        } else {
            onSuccess(statusCode, headers, decoded.toString());
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Object decoded;
        try {
            decoded = decode(responseBody);
        } catch (JSONException e) {
            // When the HTTP request itself has an error, that error is passed on in place of the
            // parse error, so the parse failure does not hide the original cause.
            onFailure(statusCode, headers, new String(responseBody, StandardCharsets.UTF_8), error != null ? error : e);
            return;
        }
        if (decoded == null || decoded instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) decoded);
        } else if (decoded instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) decoded);
        } else {
            onFailure(statusCode, headers, decoded.toString(), error);
        }
    }
}
