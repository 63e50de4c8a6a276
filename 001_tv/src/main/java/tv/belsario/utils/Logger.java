/*
 * Every log call passes through enabled, which compares the message level's ordinal with the level
 * held in a volatile static, so a level change made on any thread applies to later calls.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * SDK-wide logging front end over android.util.Log. Messages below the current level are dropped;
 * NONE silences everything.
 */
public final class Logger {

    /**
     * Log levels, from the most to the least verbose. A level lets through its own messages and
     * all messages of the levels after it.
     */
    public enum TYPE {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE
    }

    /**
     * INFO by default, so verbose and debug output is dropped until the level is lowered.
     */
    private static volatile TYPE logLevel = TYPE.INFO;

    private Logger() {
    }

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        // A null level is taken as NONE, which turns logging off.
        logLevel = level != null ? level : TYPE.NONE;
    }

    private static boolean enabled(TYPE type) {
        // E.g. at level WARN (ordinal 3) a DEBUG message (ordinal 1) is dropped and an ERROR
        // message (ordinal 4) passes.
        return type.ordinal() >= logLevel.ordinal() && logLevel != TYPE.NONE;
    }

    public static void v(String tag, String message) {
        if (enabled(TYPE.VERBOSE)) {
            // String.valueOf turns a null message into the text "null" before it reaches
            // android.util.Log.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (enabled(TYPE.DEBUG)) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (enabled(TYPE.INFO)) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (enabled(TYPE.WARN)) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (enabled(TYPE.ERROR)) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (enabled(TYPE.ERROR)) {
            Log.e(tag, String.valueOf(message), t);
        }
    }

    /**
     * Logs a case that should never happen, with the caller's place and stack, at error level.
     */
    public static void wtf() {
        if (enabled(TYPE.ERROR)) {
            Throwable where = new Throwable("Unexpected case");
            StackTraceElement[] stack = where.getStackTrace();
            // stack[0] is wtf itself, because the Throwable is created here, so stack[1] is the
            // method that called it.
            String caller = stack.length > 1 ? stack[1].toString() : "unknown";
            Log.e("Logger", "Unexpected case at " + caller, where);
        }
    }
}
