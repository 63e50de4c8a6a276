package tv.belsario.utils.Async;

import tv.belsario.utils.Logger;

/**
 * Receives the result of an AsyncHttp request: onSuccess for a 2xx status, onFailure for any other
 * status or when no response could be had (status 0, with the exception).
 */
public abstract class AsyncHttpResponseHandler {

    protected static final String TAG = "AsyncHttp";

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Logger.w(TAG, "HTTP request failed, status=" + statusCode
                + (error != null ? " error=" + error : ""));
    }

    /**
     * Hands a finished request to onSuccess or onFailure.
     */
    void sendResponse(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (error == null && statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, headers, responseBody);
        } else {
            onFailure(statusCode, headers, responseBody, error);
        }
    }
}
