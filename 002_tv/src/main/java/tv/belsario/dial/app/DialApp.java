/*
 * Tracks one DIAL application on a device through HTTP calls against the device's control URL.
 * AvailabilityCommand fetches the app's XML state and caches it in state and storeUrl with a
 * timestamp. The query methods fetch again only when that cache is older than CACHE_TTL_MS or the
 * query is forced, then answer from the cached fields. launchAppStore needs an INSTALLABLE state
 * and the store URL from that same query, and pollInstalled repeats a forced query every second
 * until the app appears or the attempt limit runs out. Launching and closing the app go straight
 * to the device without touching the cache.
 */
package tv.belsario.dial.app;

import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.status.AppStatus;
import tv.belsario.model.controllers.services.dial.DialLaunchCommand;
import tv.belsario.model.controllers.services.dial.DialStateParser;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialApp {

    public static final String TAG = DialApp.class.getSimpleName();

    // Cache will be valid for 2000 MS or 2 seconds.
    private final long CACHE_TTL_MS = 2 * 1000;
    /**
     * Retry count for the availability and store commands.
     */
    private final int MAX_RETRIES = 3;

    private String appName;

    private DeviceInfo dialService;
    private AppStatus state;
    private String storeUrl;
    /**
     * -1 means never updated; the elapsed time then far exceeds the TTL, so the first query always
     * goes to the device.
     */
    private long lastUpdated = -1;

    public DialApp(String appName, DeviceInfo dialService) {
        this.appName = appName;
        this.dialService = dialService;

        state = AppStatus.INVALID;
        storeUrl = null;
    }

    /**
     * Check if we can treat the current state as fresh.
     *
     * @return true, if we can use the current state, false otherwise
     */
    private boolean isCacheFresh() {
        // Example: updated at t=10000 and checked at t=11500 gives 1500 <= 2000, so the cache is
        // fresh. At t=12001 the gap of 2001 ms forces a refresh.
        if ((System.currentTimeMillis() - lastUpdated) <= CACHE_TTL_MS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mark the app state as updated.
     */
    private void markUpdated() {
        Logger.v(TAG, "AppStatus updated");
        this.lastUpdated = System.currentTimeMillis();
    }

    public void isAppAvailable(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable invoked");
        queryAvailability(false, callback);
    }

    /**
     * Query DIAL availability of an app.
     *
     * @param forceQuery pass {@code true} to query even if a cached response is available,
     *                   {@code false} to use a fresh cached response
     * @param callback call to pass the response back to
     */
    public void queryAvailability(final boolean forceQuery,
                                  final ICommandCallback<Boolean> callback) {

        // On success the answer comes from availableFromCache, reading the fields that
        // AvailabilityCommand just wrote; only request failures reach callback.onFailure.
        if (forceQuery || !isCacheFresh()) {

            new AvailabilityCommand()
                .setRetries(MAX_RETRIES)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        availableFromCache(callback);
                    }
                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        callback.onFailure(belsarioError);
                    }
                });
        } else {
            availableFromCache(callback);
        }
    }

    @VisibleForTesting
    void availableFromCache(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable FROM CACHE invoked");
        if ((state == AppStatus.RUNNING) ||
            (state == AppStatus.STOPPED)) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // Refresh the state if we cant treat the current one as valid anymore
        if (!isCacheFresh()) {
            new AvailabilityCommand()
                .setRetries(MAX_RETRIES)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        launchStoreIfInstallable(callback);
                    }
                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        callback.onFailure(belsarioError);
                    }
                });
        } else {
            Logger.v(TAG,"cmdLaunchAppStore - responding from cache");
            launchStoreIfInstallable(callback);
        }
    }

    /**
     * Launch the app installation page if the app is installable.
     *
     * @param callback call to pass the response back to
     */
    @VisibleForTesting
    void launchStoreIfInstallable(ICommandCallback<Boolean> callback) {
        // Both checks are needed. Every query resets state to INVALID and storeUrl to null, and
        // only the INSTALLABLE branch sets storeUrl again.
        if (state != AppStatus.INSTALLABLE || storeUrl == null) {
            Logger.v(TAG, "Launch app store called when app is in invalid state = " + state.toString());
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
            return;
        }

        new LaunchStoreCommand()
            .setRetries(MAX_RETRIES)
            .execute(callback);
    }

    public void pollInstalled(ICommandCallback<Boolean> callback) {
        // Start the timer to poll for the app to get installed.
        Logger.v(TAG, "cmdPollAppInstalled invoked");

        Timer pollTimer = new Timer();
        // A delay of 0 and a period of 1000 ms: the first poll runs at once, then once per second
        // on the timer's thread.
        pollTimer.scheduleAtFixedRate(new PollTask(pollTimer, callback), 0, 1000);
    }

    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        // Refresh the state if we cant treat the current one as valid anymore
        if (!isCacheFresh()) {
            new AvailabilityCommand()
                .setRetries(MAX_RETRIES)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        runningFromCache(callback);
                    }
                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        callback.onFailure(belsarioError);
                    }
                });
        } else {
            runningFromCache(callback);
        }
    }

    @VisibleForTesting
    void runningFromCache(ICommandCallback<Boolean> callback) {
        if(state == AppStatus.RUNNING) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Delegates to DialLaunchCommand with the raw control URL, a 60 * 1000 timeout and 20 retries,
     * far more than MAX_RETRIES. The cached state is not touched, so a query within the TTL can
     * still report the state from before the launch.
     */
    public void launchApp(Map<String, String> launchArgs, ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdLaunchApp invoked");

        DialLaunchCommand cmd = new DialLaunchCommand(appName, dialService.controlUrl, launchArgs);
        cmd.setTimeout(60 * 1000);
        cmd.setRetries(20);
        cmd.execute(callback);
    }

    public void closeApp(final ICommandCallback<Boolean> callback) {
        // Like the availability query, this builds on getBaseUrl, so appUrl may lack a trailing
        // slash.
        String strUrl = getBaseUrl() + this.appName + "/run";
        AsyncHttp.getInstance().delete(strUrl,
            new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        Logger.d(TAG, "DIAL launch succeeded");
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.d(TAG, "DIAL launch failed");
                    String msg = null != error ? error.getLocalizedMessage() : "unknown";
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR","Dial command close app error: " + msg));
                }
            }
        );
    }

    private String getBaseUrl() {
        // Example: a control URL ending in "/apps" becomes "/apps/", so appending appName "Foo"
        // gives "/apps/Foo". A URL that already ends in "/" is returned unchanged.
        String val = dialService.controlUrl;
        if (val.endsWith("/")) {
            return val;
        } else {
            return val + "/";
        }
    }

    /**
     * Each pollInstalled call gets its own task, which cancels its own timer when done. The
     * finished flag blocks a second result, because a forced query from an earlier tick may answer
     * after a later tick has started.
     */
    private final class PollTask extends TimerTask {

        ICommandCallback<Boolean> callback;
        Timer timer;
        /**
         * attempts > maxAttempts means the 181st miss ends the poll with EXCEEDED_TIMEOUT, about
         * three minutes at one miss per tick.
         */
        private int maxAttempts = 180;
        private int attempts = 0;
        private boolean finished = false;

        public PollTask(Timer timer, ICommandCallback<Boolean> callback) {

            this.attempts = 0;
            this.callback = callback;
            this.timer = timer;
        }

        @Override
        public void run() {

            queryAvailability(true, new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean val) {

                    if (val) {
                        // Only the first positive answer cancels the timer and reports success.
                        if (!markFinished()) {
                            return;
                        }
                        timer.cancel();
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(true);
                            }
                        });
                    } else {
                        onPollMiss();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    onPollMiss();
                }
            });
        }

        private synchronized boolean markFinished() {
            if (finished) {
                return false;
            }
            finished = true;
            return true;
        }

        /**
         * Counts misses under the same lock as markFinished, so a success and a timeout are never
         * both reported.
         */
        private synchronized void onPollMiss() {
            if (finished) {
                return;
            }
            attempts++;
            if (attempts > maxAttempts) {
                finished = true;
                timer.cancel();
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for DIAL installed app availability"));
                    }
                });
            } else {
                Logger.d(TAG, "Polling for app with id = " + appName + "; retry = " + attempts + " prev call failed");
            }
        }

    }

    private class AvailabilityCommand extends Command<Boolean> {

        /**
         * Clears state and storeUrl before the request, so a failed query leaves INVALID. Only
         * outcomes that set a state call markUpdated; an error other than 404 leaves lastUpdated
         * as it was.
         */
        protected void action(final ICommandCallback<Boolean> callback) {

            // Fill up the dial app info object from the XML returned for the app URL
            final DialStateParser dialAppInfo = new DialStateParser(appName);
            String strUrl = getBaseUrl() + appName;

            state = AppStatus.INVALID;
            storeUrl = null;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + appName);
            Logger.v(LOG_TAG,"DIAL URL = " + strUrl);
            AsyncHttp.getInstance().get(strUrl, new AsyncXMLHttpResponseHandler<DialStateParser>(dialAppInfo) {

                @Override
                public void onSuccess(int statusCode, Header[] headers) {

                    // A 200 reply counts only when the parser marked the app available; anything
                    // else becomes a failure that names the status code.
                    if ((200 == statusCode) &&
                        (dialAppInfo.available)) {

                        Logger.v(LOG_TAG, "App with DIAL name " + appName + " found in state " + dialAppInfo.state.toString());
                        // An INVALID state reported by the device is cached and timestamped, yet
                        // the query fails.
                        if (dialAppInfo.state == AppStatus.INVALID) {
                            state = AppStatus.INVALID;
                            markUpdated();
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR","Invalid state"));
                        } else if ((dialAppInfo.state == AppStatus.RUNNING) ||
                            (dialAppInfo.state == AppStatus.STOPPED)) {
                            state = dialAppInfo.state;
                            markUpdated();
                            callback.onSuccess(true);
                        } else if (dialAppInfo.state == AppStatus.INSTALLABLE) {
                            state = dialAppInfo.state;
                            // Keeps the install URL for launchStoreIfInstallable.
                            storeUrl = dialAppInfo.installUrl;
                            markUpdated();
                            callback.onSuccess(true);
                        }
                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR","Unknown HTTP success code: " + statusCode));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error) {
                    // A 404 means the app is not installed. It is cached as INVALID and the query
                    // itself succeeds, so callers answer false instead of an error.
                    if (404 == statusCode) {
                        Logger.v(LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                        state = AppStatus.INVALID;
                        markUpdated();
                        callback.onSuccess(true);
                    } else {
                        String errMsg = statusCode + " e" + (error == null ? "null" : error.toString());
                        Logger.v(LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + errMsg);
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR",errMsg));
                    }
                }
            });
        }
    }

    private class LaunchStoreCommand extends Command<Boolean> {

        /**
         * Issues a GET on the cached store URL. A 200 answers true and any other success code
         * false, while HTTP or transport errors fail with the error's message.
         */
        protected void action(final ICommandCallback<Boolean> callback) {

            Logger.v(LOG_TAG, "Launch app store page for app " + appName);
            Logger.v(LOG_TAG,"App store URL = " + storeUrl);
            AsyncHttp.getInstance().get(storeUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200) {
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    String msg = null != error ? error.getLocalizedMessage() : "Unknown DIAL Launch app error";
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",msg));
                }

            });
        }
    }
}
