/*
 * Routes every log call through one swappable handler that the whole program shares. Each level
 * method forwards to the current handler only when it isn't null, so setting a null handler
 * silences everything. By default, error, warning, info and debug go to the java.util.logging
 * logger named "WhisperLink", while perf and metric calls do nothing. Perf output also needs
 * turnOnPerfLogs first, and metric calls are filtered by program name before they reach the
 * handler.
 */
package com.amazon.whisperlink.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public class Log {
    /**
     * Tag this class uses for its own messages about handler and log-level changes.
     */
    private static final String LOG_TAG = "WPLOG";

    public static final String DEFAULT_LOG_MSG = "Perf Logging";

    /**
     * Starts true, so perf calls are dropped until turnOnPerfLogs is called. It is volatile
     * because perf reads it without locking while the toggle methods write it under the class
     * lock.
     */
    private static volatile boolean perfLogOff = true;

    /**
     * Only the two debug toggle methods below write this flag. The debug methods in this class
     * forward to the handler whatever its value, so any gating on it is up to the code that reads
     * it.
     */
    public static volatile boolean debugLogsEnabled = false;

    private Log() {
        // This class is not suppose to be instantiable and hence constructor is private
    }

    /**
     * Swaps the shared handler and returns the old one, so a caller can put it back later. The
     * confirmation message is logged after the swap, so it goes to the new handler; with a null
     * handler it is dropped. The swap takes no lock, so two threads setting handlers at once can
     * both get the same previous handler back.
     */
    public static LogHandler setLogHandler(LogHandler newHandler) {
        LogHandler prevHandler = handler;
        handler = newHandler;
        Log.info(LOG_TAG, "New log handler set is :" + newHandler);
        return prevHandler;
    }

    /**
     * Logs the notice before clearing the flag, so the notice goes out at info level whatever the
     * perf state is.
     */
    public static synchronized void turnOnPerfLogs() {
        Log.info(LOG_TAG, "Turning on the perf logs.");
        perfLogOff = false;
    }

    public static synchronized void turnOffPerfLogs() {
        perfLogOff = true;
    }

    /**
     * Every error overload ends here. A null throwable is allowed; the default handler then prints
     * only "tag - message".
     */
    public static void error(String tag, String message, Throwable throwable) {
        if(handler != null) {
            handler.error(tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if(handler != null) {
            handler.debug(tag, message, throwable);
        }
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void warning(String tag, String message) {
        warning(tag, message, null);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        if(handler != null) {
            handler.warning(tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        if(handler != null) {
            handler.info(tag, message, throwable);
        }
    }

    /**
     * Two gates apply: the perf flag is checked first, then the handler. With perf logs off,
     * nothing reaches even a custom handler.
     */
    public static void perf(String tag, String perfSubTag, String msg, LogHandler.PerfIndicator perfIndicator) {
        if(perfLogOff) {
            return;
        }
        if(handler != null) {
            handler.perf(tag, perfSubTag, msg, perfIndicator);
        }
    }

    /**
     * Synchronized like the perf toggles, so each toggle writes its flag under the class lock.
     */
    public static synchronized void turnOnDebugLogs() {
        Log.info(LOG_TAG, "Turning on debug logs");
        debugLogsEnabled = true;
    }

    public static synchronized void turnOffDebugLogs() {
        Log.info(LOG_TAG, "Turning off debug logs");
        debugLogsEnabled = false;
    }

    //performance logging partial message constants
    public static final String ACTIVITY_VIEW_PLAY = "ACTIVITY_VIEW_PLAY_";
    /**
     * The constants ending in an underscore are prefixes meant to have a suffix appended, while
     * those without one are complete names.
     */
    public static final String ACTIVITY_VIEW_PAUSE = "ACTIVITY_VIEW_PAUSE_";
    public static final String ACTIVITY_VIEW_PREVIOUS = "ACTIVITY_VIEW_PREVIOUS_";
    public static final String ACTIVITY_VIEW_NEXT = "ACTIVITY_VIEW_NEXT_";
    public static final String ACTIVITY_VIEW_SECOND_SCREEN = "ACTIVITY_VIEW_SECOND_SCREEN_";
    /** @deprecated */
    @Deprecated
    public static final String ACTIVITY_VIEW_ACTIVITIES = "ACTIVITY_VIEW_ACTIVITIES_";
    public static final String CONNECTION_ATTEMPTS = "CONNECTION_ATTEMPTS_";
    public static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS_";
    public static final String CONNECTION_FAILURE = "CONNECTION_FAILURE_";
    public static final String CONNECTION_FAIL_OVER = "CONNECTION_FAIL_OVER_";
    public static final String CLIENT_WPTE_ERROR_CODE = "CLIENT_WPTE_ERROR_CODE_";
    public static final Object CLIENT_TWPOCTRANSPORT_ERROR = "CLIENT_TWPOCTRANSPORT_ERROR_";
    public static final String SERVICE_LAUNCH_TIMED_OUT = "SERVICE_LAUNCH_TIMED_OUT_";

    // performance logging server constants
    public static final String ROUTER_ACCEPT = "ROUTER_ACCEPT_";
    public static final String ROUTER_TTE_ERROR_CODE = "ROUTER_TTE_ERROR_CODE_";
    public static final String CODE_SERVICE_NOT_PRESENT = "SERVICE_NOT_PRESENT";
    public static final String CODE_CALLBACK_NOT_PRESENT = "CALLBACK_NOT_PRESENT";
    public static final String ROUTER_WPTE_ERROR_CODE = "ROUTER_WPTE_ERROR_CODE_";

    public static final String SERVER_START_FAILURE = "SERVER_START_FAILURE_";
    public static final String ONE_PER_REMOTE_DEVICE = "ONE_PER_REMOTE_DEVICE_";
    public static final String TOKEN_VALIDATION_RESULT = "TOKEN_VALIDATION_RESULT_";

    // Constants used for logging metrics
    public static final String CORE_START_FAILURE = "CORE_START_FAILURE";
    public static final String CORE_STOP_SELF_CHECKED = "CORE_STOP_SELF_CHECKED";
    public static final String CORE_STOP_SELF_KILLED = "CORE_STOP_SELF_KILLED";
    public static final String PLATFORM_START_FAILURE = "PLATFORM_START_FAILURE_";
    public static final String JMDNS_START_FAILURE = "JMDNS_START_FAILURE";
    public static final String JMDNS_STOP_FAILURE = "JMDNS_STOP_FAILURE";
    public static final String MALFORMED_ANNOUNCEMENT_FORMAT = "MALFORMED_ANNOUNCEMENT_FORMAT";
    public static final String MALFORMED_DEVICE_SERVICES = "MALFORMED_DEVICE_SERVICES";
    public static final String REGISTRATION_FAILURE = "REGISTRATION_FAILURE";
    public static final String CLOUD_ANNOUNCEMENT_FAILURE = "CLOUD_ANNOUNCEMENT_FAILURE";
    public static final String DEVICE_OUTPUT_NULL = "DEVICE_OUTPUT_NULL";
    public static final String DPDISCOVERY_COMMUNICATION_FAILURE = "DPDISCOVERY_COMMUNICATION_FAILURE";
    public static final String DPDISCOVERY_UPDATE_ATTEMPT = "DPDISCOVERY_UPDATE_ATTEMPT";
    public static final String DPDISCOVERY_UPDATE_SUCCESS = "DPDISCOVERY_UPDATE_SUCCESS";
    public static final String DPDISCOVERY_UPDATE_FAILURE = "DPDISCOVERY_UPDATE_FAILURE";
    public static final String DPDISCOVERY_REGISTRATION_ATTEMPT = "DPDISCOVERY_REGISTRATION_ATTEMPT";
    public static final String DPDISCOVERY_REGISTRATION_SUCCESS = "DPDISCOVERY_REGISTRATION_SUCCESS";
    public static final String DPDISCOVERY_REGISTRATION_FAILURE = "DPDISCOVERY_REGISTRATION_FAILURE";
    public static final String DPDISCOVERY_GETDEVICES_ATTEMPT = "DPDISCOVERY_GETDEVICES_ATTEMPT";
    public static final String DPDISCOVERY_GETDEVICES_SUCCESS = "DPDISCOVERY_GETDEVICES_SUCCESS";
    public static final String DPDISCOVERY_GETDEVICES_FAILURE = "DPDISCOVERY_GETDEVICES_FAILURE";
    public static final String RSM_REQUEST_TIMED_OUT = "RSM_REQUEST_TIMED_OUT";
    public static final String RSM_SETTINGS_CACHE_BUSY = "RSM_SETTINGS_CACHE_BUSY";
    public static final String RSM_SETTINGS_CACHE_EXCEPTION = "RSM_SETTINGS_CACHE_EXCEPTION";
    public static final String DEVICE_FROM_CONNECTION_NULL = "DEVICE_FROM_CONNECTION_NULL";
    public static final String DEVICE_FROM_CONNECTION_NO_UUID = "DEVICE_FROM_CONNECTION_NO_UUID";
    public static final String DEVICE_FROM_CONNECTION_NO_ROUTES = "DEVICE_FROM_CONNECTION_NO_ROUTES";
    public static final String DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES = "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES";

    // Constant used for metrics
    public static final String CONNECTION_SETUP_TIME = "CONNECTION_SETUP_TIME_";
    //DP Discovery update timing
    public static final String DPDISCOVERY_UPDATE_STATUS_TIME = "DPDISCOVERY_UPDATE_STATUS_TIME";

    public static final String SERVER_CONNECTION_SETUP_TIME = "SERVER_CONNECTION_SETUP_TIME_";
    public static final String SERVER_METHOD_CALL_PROCESSING_TIME = "SERVER_METHOD_CALL_PROCESSING_TIME_";
    public static final String CORE_START_TIME = "CORE_START_TIME";
    public static final String PLATFORM_START_TIME = "PLATFORM_START_TIME_";
    public static final String SERVICE_LAUNCH_TIME = "SERVICE_LAUNCH_TIME_";
    public static final String WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN = "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_";
    public static final String WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN = "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_";

    // Constants used for logging internet discovery
    public static final String INET_DISCOVERY = "INET_DISCOVERY_";
    public static final String INET_EXPLORERS = "INET_EXPLORERS_";
    // Constants for logging Auth2 Device Cache operations
    public static final String AUTH2_DEVICE_CACHE_MISS_COUNT = "AUTH2_DEVICE_CACHE_MISS_COUNT";
    public static final String AUTH2_DEVICE_CACHE_HIT_COUNT = "AUTH2_DEVICE_CACHE_HIT_COUNT";
    public static final String AUTH2_FORCED_UPDATE_COUNT = "AUTH2_FORCED_UPDATE_COUNT";
    public static final String AUTH2_CACHED_ITEM_TIMEOUT = "AUTH2_CACHED_ITEM_TIMEOUT";
    public static final String AUTH2_AUTH_FAIL_COUNT = "AUTH2_AUTH_FAIL_COUNT";

    //Constant to keep track of number of times an app is being launcher
    public static final String DIAL_LAUNCH_APP_COUNT = "DIAL_LAUNCH_APP_COUNT_";
    public static final String DIAL_STOP_APP_COUNT = "DIAL_STOP_APP_COUNT_";

    /**
     * Created for simplifying the process of printing different metric variables.
     */
    public static final String METRIC_NAME_WITH_ERROR_CODE_FORMAT = "%s%d_%s_%s";
    /**
     * These are String.format patterns. For example, formatting METRIC_NAME_WITH_ERROR_CODE_FORMAT
     * with CONNECTION_FAILURE, 5, "a" and "b" gives "CONNECTION_FAILURE_5_a_b", because the prefix
     * already ends in an underscore.
     */
    public static final String METRIC_NAME_ERROR_FORMAT = "%s%s_%s_%s";
    /**
     * Same idea with one fewer field. For example, formatting CORE_START_TIME, "x" and "y" gives
     * "CORE_START_TIMEx_y", because this prefix has no trailing underscore to keep the parts
     * apart.
     */
    public static final String METRIC_NAME_FORMAT = "%s%s_%s";

    /*
     * Every 'logging' library which is being used as underlying library should
     * implement the interface and pass the same to this class.
     */
    public interface LogHandler {
        /**
         * Each level method receives a throwable that may be null, because the two-argument
         * overloads in Log pass null.
         */
        void error(String tag, String message, Throwable t);

        void warning(String tag, String message, Throwable t);

        void info(String tag, String message, Throwable t);

        void debug(String tag, String message, Throwable t);

        /**
         * Called only while perf logging is on, with START or END to mark the two ends of a timed
         * span.
         */
        void perf(String tag, String subTag, String message, PerfIndicator perfIndicator);

        /**
         * A handler may return null when it has no metric support, as the default handler does.
         * Callers then pass that null back into metric.
         */
        MetricEventHolder createMetricEventHolder();

        /**
         * The counter is a count or a time value, depending on which Metrics type is given.
         */
        void metric(MetricEventHolder eventHolder, String programName, Metrics metric, double counter);

        /**
         * Holder for metric events created by a handler.
         */
        interface MetricEventHolder {
        }

        /*
         * Indicates the type of a log statement for example: Start of a yield or end
         * of a yield.
         */
        enum PerfIndicator {
            /**
             * Each constant keeps a text label that toString returns, so a handler can print the
             * indicator directly.
             */
            START("START"),
            END("END");

            private final String text;
            private PerfIndicator(final String text) {
                this.text = text;
            }
            @Override
            public String toString() {
                return text;
            }
        }

        /**
         * Types of metric events.
         */
        enum Metrics {
            /**
             * Tells the handler how to read the counter passed with a metric call: as a count, a
             * timer action or a recorded value.
             */
            COUNTER,
            START_TIMER,
            STOP_TIMER,
            REMOVE_TIMER,
            ADD_TIMER,
            RECORD;
        }
    }

    /**
     * The default handler, installed when the class loads. It is volatile so a handler set on one
     * thread is seen by logging calls on others.
     */
    private static volatile LogHandler handler = new LogHandler() {
        // Builds "tag - message". When a throwable is given, it adds a newline and the full stack
        // trace written through a PrintWriter.
        private String format(String tag, String message, Throwable t) {
            if (t != null) {
                StringWriter writer = new StringWriter();
                PrintWriter out = new PrintWriter(writer);
                writer.write(tag);
                writer.write(" - ");
                writer.write(message);
                writer.write("\n");
                t.printStackTrace(out);
                // The flush makes sure all stack trace text buffered in the PrintWriter has
                // reached the StringWriter before toString is called.
                out.flush();
                return writer.toString();
            } else {
                return tag + " - " + message;
            }
        }

        @Override
        public void error(String tag, String message, Throwable t) {
            Logger.getLogger("WhisperLink").severe(format(tag, message, t));
        }

        @Override
        public void warning(String tag, String message, Throwable t) {
            Logger.getLogger("WhisperLink").warning(format(tag, message, t));
        }

        @Override
        public void info(String tag, String message, Throwable t) {
            Logger.getLogger("WhisperLink").info(format(tag, message, t));
        }

        @Override
        public void debug(String tag, String message, Throwable t) {
            // Debug messages go out at FINE level, which the logger's configuration may filter
            // out.
            Logger.getLogger("WhisperLink").fine(format(tag, message, t));
        }

        // Left empty, so perf output needs a custom handler even after turnOnPerfLogs.
        @Override
        public void perf(String tag, String subTag, String message, PerfIndicator perfIndicator) {

        }

        /**
         * Returns null because a default instance of LogHandler provided here
         * does not support metrics.
         * @return null.
         */
        @Override
        public MetricEventHolder createMetricEventHolder() {
            return null;
        }

        @Override
        public void metric(MetricEventHolder eventHolder, String programName, Metrics metric, double counter) {
        }
    };

    /**
     * Returns null both when no handler is set and when the default handler is in place, so
     * callers must allow for a null holder.
     */
    public static LogHandler.MetricEventHolder createMetricEventHolder() {
        if (handler != null) {
            return handler.createMetricEventHolder();
        }
        return null;
    }

    /**
     * Filters run in order: a null or empty name is skipped first, then any name containing
     * "amzn.reg". For example, "svc.amzn.reg.count" never reaches the handler, while "svc.count"
     * does.
     */
    public static void metric(LogHandler.MetricEventHolder eventHolder, String programName, LogHandler.Metrics metric, double counter) {
        // Metrics without a name are skipped
        if (programName == null || programName.length() == 0) {
            return;
        }

        if (programName.contains("amzn.reg")) {
            // Registration related metrics are skipped
            return;
        }

        // This is reached only after both name filters pass. With the default handler the call
        // still does nothing.
        if (handler != null) {
            handler.metric(eventHolder, programName, metric, counter);
        }
    }
}
