/*
 * Tracks the DIAL state of one named app on one SSDP-discovered device and sends DIAL HTTP
 * requests for it. A GET to the app's resource is parsed by DialStateParser into the shared state
 * and installUrl fields. markStateUpdated then stamps the time, and isAppAvailable, isAppRunning
 * and launchAppStore reuse those fields for two seconds before sending another GET. After any
 * refresh, those queries answer from the cached fields, so the refresh's own result is dropped and
 * only its failure is passed on. launchApp and closeApp send POST and DELETE requests without
 * touching the cache. pollAppInstalled rechecks once a second on a Timer until the app reads as
 * running or stopped, or more than 180 checks come back negative.
 */
package tv.belsario.model.controllers.services.dial;

import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.status.AppStatus;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialAppController {

    public static final String TAG = "a";

    /**
     * Freshness window for the cached state, in milliseconds, compared against the age computed in
     * isCacheFresh.
     */
    private final long cacheTimeoutMs = 2 * 1000;
    /**
     * Retry count passed to Command.setRetries for the availability and app store requests;
     * launchApp uses its own larger count.
     */
    private final int maxRetries = 3;

    private String appName;

    private SsdpService dialService;

    /**
     * Last DIAL state read from the device. Only DialAvailabilityCommand writes it, and it resets
     * it to INVALID before each request; the FromCache methods and openAppStore read it.
     */
    private AppStatus state;

    /**
     * Set only when the device reports INSTALLABLE; openAppStore needs it non-null before it sends
     * the store request.
     */
    private String installUrl;

    /**
     * Wall-clock time of the last markStateUpdated. Starting at -1 makes the age larger than the
     * timeout, so the first query always goes to the device.
     */
    private long lastStateUpdate = -1;

    // ------------------------------------
    // DialAppController definition - BEGIN
    // ------------------------------------

    public DialAppController(String appName, SsdpService dialService) {
        this.appName = appName;
        this.dialService = dialService;

        state = AppStatus.INVALID;
        installUrl = null;
    }

    /**
     * Example: a state updated at 10000 ms and asked for at 11500 ms has an age of 1500, within
     * 2000, so it is fresh; asked for at 12001 ms, the age is 2001 and a new GET is sent.
     */
    private boolean isCacheFresh() {
        long current = System.currentTimeMillis();
        long cacheTimeMs = current - lastStateUpdate;
        if (cacheTimeMs <= cacheTimeoutMs) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only on outcomes that settle the state (a parsed response or a 404), so other
     * failures leave the cache stale and the next query fetches again.
     */
    private void markStateUpdated() {
        Logger.v(TAG, "AppState updated");
        lastStateUpdate = System.currentTimeMillis();
    }

    /**
     * Adds a slash only when it is missing, so a control URL ending in .../apps becomes .../apps/
     * and the app name can be appended directly.
     */
    private String getDialUrlPrefix() {
        String urlPrefix = dialService.controlUrl;
        if (!urlPrefix.endsWith("/")) {
            urlPrefix += "/";
        }

        return urlPrefix;
    }

    // ----------------------------------
    // DIAL command - isAppAvailable - BEGIN
    // ----------------------------------

    public void isAppAvailable(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable invoked");

        // Uses the cache when it is fresh, unlike the polling path, which passes true to force a
        // request.
        checkAppAvailable(false, callback);
    }

    /**
     * The command's own Boolean is dropped. After a refresh the answer comes from state, so a 404
     * (cached as INVALID) or an INSTALLABLE app gives false, and only RUNNING or STOPPED give
     * true.
     */
    public void checkAppAvailable(boolean invalidateCache, final ICommandCallback<Boolean> callback) {
        if (invalidateCache || !isCacheFresh()) {
            new DialAvailabilityCommand().setRetries(maxRetries).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(final Boolean available) {
                    isAppAvailableFromCache(callback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
            return;
        } else {
            isAppAvailableFromCache(callback);
        }
    }

    @VisibleForTesting
    void isAppAvailableFromCache(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable FROM CACHE invoked");

        if(state == AppStatus.RUNNING || state == AppStatus.STOPPED) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Fetches the app resource and writes the parsed state and install URL into the enclosing
     * controller's fields, which every query then reads.
     */
    private class DialAvailabilityCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {

            final DialStateParser handler = new DialStateParser(appName);
            final String dialUrl = getDialUrlPrefix() + appName;

            // Clears the previous result first, so a failed request leaves INVALID and no install
            // URL behind instead of the old values.
            state = AppStatus.INVALID;
            installUrl = null;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + appName);
            Logger.v(LOG_TAG, "DIAL URL = " + dialUrl);

            AsyncHttpResponseHandler getHandler = new AsyncXMLHttpResponseHandler<DialStateParser>(handler) {
                @Override
                public void onSuccess(int statusCode, Header[] headers) {

                    // A 200 whose XML has no name element matching appName leaves
                    // handler.available false and is reported as a failure, like any other success
                    // status.
                    if (HttpURLConnection.HTTP_OK == statusCode && handler.available) {
                        Logger.v(LOG_TAG, "App with DIAL name " +
                                appName + " found in state " + handler.state.toString());
                        // An INVALID state is cached and stamped as fresh, but the caller gets a
                        // failure.
                        if (handler.state == AppStatus.INVALID) {
                            state = AppStatus.INVALID;
                            markStateUpdated();
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid state"));
                        } else if (handler.state == AppStatus.RUNNING ||
                                handler.state == AppStatus.STOPPED) {
                            state = handler.state;
                            markStateUpdated();
                            callback.onSuccess(true);
                        } else if (handler.state == AppStatus.INSTALLABLE) {
                            state = handler.state;
                            installUrl = handler.installUrl;
                            markStateUpdated();
                            callback.onSuccess(true);
                        }
                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown HTTP success code: " + statusCode));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error) {

                    // Treat app not installed (404) specially
                    if (HttpURLConnection.HTTP_NOT_FOUND == statusCode) {
                        // A 404 counts as a settled answer: the app is cached as INVALID and the
                        // command succeeds, so callers read false from the cache instead of
                        // getting an error.
                        Logger.v(LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                        state = AppStatus.INVALID;
                        markStateUpdated();
                        callback.onSuccess(true);
                    } else {
                        // Example: status 500 with a null error gives the message "500 enull".
                        String errorString = statusCode + " e" + (error == null ? "null" : error.toString());

                        Logger.v(LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + errorString);
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorString));
                    }

                }
            };

            AsyncHttp.getInstance().get(dialUrl, getHandler);
        }
    }

    // ----------------------------------
    // DIAL command - isAppAvailable - END
    // ----------------------------------

    // ----------------------------------
    // DIAL command - launchAppStore - BEGIN
    // ----------------------------------

    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // Refreshes first when the cache is stale. Either way openAppStore decides from the cached
        // state, and a refresh failure goes straight to the caller.
        if (!isCacheFresh()) {
            // state is stale check first
            new DialAvailabilityCommand().setRetries(maxRetries).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(final Boolean available) {
                    openAppStore(callback);
                }
                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
            return;
        }
        Logger.v(TAG, "cmdLaunchAppStore - responding from cache");
        openAppStore(callback);
    }

    @VisibleForTesting
    void openAppStore(final ICommandCallback<Boolean> callback) {

        // Needs an INSTALLABLE state with its URL; RUNNING, STOPPED or INVALID end in an error
        // without any request.
        if (state == AppStatus.INSTALLABLE && installUrl != null) {
            new DialStoreLaunchCommand().setRetries(maxRetries).execute(callback);
            return;
        }
        Logger.v(TAG, "Launch app store called when app is in invalid state = " + state.toString());
        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
    }

    /**
     * Reads installUrl when it runs, so it uses whatever the latest availability check stored.
     */
    private class DialStoreLaunchCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {

            Logger.v(LOG_TAG, "Launch app store page for app " + appName);
            Logger.v(LOG_TAG, "App store URL = " + installUrl);

            AsyncHttp.getInstance().get(installUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Any other success status reports false instead of an error.
                    if (HttpURLConnection.HTTP_OK == statusCode) {
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                      Throwable error) {
                    String errorString = error != null ? error.getLocalizedMessage() :
                            "Unknown DIAL Launch app error";
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorString));
                }
            });
        }
    }

    // ----------------------------------
    // DIAL command - launchAppStore - END
    // ----------------------------------

    // ----------------------------------
    // DIAL command - pollAppInstalled - BEGIN
    // ----------------------------------

    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdPollAppInstalled invoked");

        // Each call starts its own Timer; the poll task cancels it on success or on timeout.
        Timer timer = new Timer();
        // The first check runs at once, then one every 1000 ms at a fixed rate whether or not the
        // previous check has answered, so checks can overlap.
        timer.scheduleAtFixedRate(new DialPollTask(timer, callback), 0, 1000);
    }

    /*
    Timer task to poll dial app periodically
    */
    final class DialPollTask extends TimerTask {

        ICommandCallback<Boolean> callback; //callback after appinstalled or timeout
        Timer timer;
        /**
         * Counts checks that came back negative or failed. The timeout fires on the 181st, about
         * three minutes at one check per second.
         */
        private int pollCount = 0;
        private int maxPolls = 180;
        /**
         * Guarded by this task's monitor. Once it is set, answers from overlapping checks are
         * ignored, so the caller's callback fires at most once.
         */
        private boolean finished = false;

        public DialPollTask(Timer timer, ICommandCallback<Boolean> callback) {
            this.callback = callback;
            this.timer = timer;
        }

        /**
         * Marks the poll as done; only the first call returns true, so one result is reported.
         */
        final synchronized boolean markFinished() {
            if (finished) {
                return false;
            }
            finished = true;
            return true;
        }

        /**
         * Runs for each negative or failed check. It shares the task's lock with markFinished, so
         * a success and a timeout cannot both be reported.
         */
        final synchronized void retryPoll() {
            if (finished) {
                return;
            }
            pollCount++;
            if (pollCount > maxPolls) {
                finished = true;
                timer.cancel();

                // The timeout error is posted through AsyncManager.runOnUI, as the success result
                // is through DialInstalledRunnable.
                AsyncManager.runOnUI(new Runnable() {
                    public void run() {
                        callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT",
                                "Timed out polling for DIAL installed app availability"));
                    }
                });
            } else {
                Logger.d(TAG, "Polling for app with id = " + appName + "; retry = " + pollCount + " prev call failed");
            }
        }

        @Override
        public void run() {
            // Passes true to bypass the two-second cache, so each tick asks the device.
            checkAppAvailable(true, new DialPollCallback(this));
        }
    }

    // ------------------------------------
    // DIAL command - pollAppInstalled - END
    // ------------------------------------

    // --------------------------------
    // DIAL command - isAppRunning - BEGIN
    // --------------------------------

    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        // Same refresh-then-read pattern as checkAppAvailable, but only RUNNING reads as true;
        // STOPPED and INSTALLABLE give false.
        if (!isCacheFresh()) {
            // state is stale check first
            new DialAvailabilityCommand().setRetries(maxRetries).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(final Boolean available) {
                    isAppRunningFromCache(callback);
                }
                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            isAppRunningFromCache(callback);
        }
    }

    @VisibleForTesting
    void isAppRunningFromCache(final ICommandCallback<Boolean> callback) {
        if (state == AppStatus.RUNNING) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    // --------------------------------
    // DIAL command - isAppRunning - END
    // --------------------------------

    // --------------------------------
    // DIAL command - launchApp - BEGIN
    // --------------------------------

    public void launchApp(final Map<String, String> launchParams, final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdLaunchApp invoked");

        // Passes the raw controlUrl; DialLaunchCommand joins it with the app name through Uri, so
        // getDialUrlPrefix is not needed here.
        Command<Boolean> command = new DialLaunchCommand(appName, dialService.controlUrl, launchParams);
        // Launch gets a 60000 ms timeout and 20 retries, far more than the 3 retries of the
        // availability checks.
        command.setTimeout(60 * 1000).setRetries(20);
        command.execute(callback);
    }

    // --------------------------------
    // DIAL command - launchApp - END
    // --------------------------------

    // --------------------------------
    // DIAL command - closeApp - BEGIN
    // --------------------------------

    public void closeApp(final ICommandCallback<Boolean> callback) {
        // Like other requests, the URL is built on getDialUrlPrefix, so controlUrl may lack a
        // trailing slash.
        String url = getDialUrlPrefix() + appName + "/run";

        // Sends a DELETE to the app's run path without touching the cache, so a query within two
        // seconds still sees the old state.
        AsyncHttp.getInstance().delete(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only 200 reports true; other success codes report false, and transport errors
                // become failures.
                if (statusCode == 200) {
                    Logger.d(TAG,
                            "DIAL launch succeeded");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Logger.d(TAG, "DIAL launch failed");
                String errorString = error != null ? error.getLocalizedMessage() : "unknown";

                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial command close app error: " + errorString));
            }
        });
    }

    // --------------------------------
    // DIAL command - closeApp - END
    // --------------------------------

    // ----------------------------------
    // DialAppController definition - END
    // ----------------------------------

}
