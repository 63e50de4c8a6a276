package com.amazon.whisperlink.util;

public class LogUtil {
    // get full stack trace by default
    private static final int NUMBER_OF_LINES_FOR_EXCEPTION_STACK = Integer.MAX_VALUE;

    /**
     * With a null throwable the message is returned unchanged. Otherwise ":" and the formatted
     * throwable are appended.
     */
    public static String getFormattedMsgAndThrowable(String message, Throwable t) {
        String errorMsg = getFormattedThrowableWithStackTrace(t);
        if (StringUtil.isEmpty(errorMsg)) {
            return message;
        } else {
            return message + ":" + errorMsg;
        }
    }

    private static String getFormattedThrowableWithStackTrace(Throwable t) {
        return getFormattedThrowableWithStackTrace(t, NUMBER_OF_LINES_FOR_EXCEPTION_STACK);
    }

    /*
     * Gets the Throwable as a String, where the string may contain
     * the stack trace.
     * @returns null if the Throwable is null
     * @param stackTraceLinesToPrint specify how much stack trace to be printed
     */
    static String getFormattedThrowableWithStackTrace(Throwable t, int stackTraceLinesToPrint) {
        if (t == null) {
            return null;
        }

        StringBuffer sb = null;

        if (stackTraceLinesToPrint < 0) {
            throw new IllegalArgumentException("Invalid lines to print value:" + stackTraceLinesToPrint);
        }

        sb = new StringBuffer();
        // First line includes the Throwable's message
        sb.append(t.getMessage());
        // Subsequent line provide stack trace elements
        StackTraceElement[] elements = t.getStackTrace();
        if (elements != null) {
            int line = 0;
            for (StackTraceElement e : elements) {
                if (line >= stackTraceLinesToPrint) {
                    break;
                }
                line++;
                sb.append(' ').append(e.getClassName())
                // append Class.method
                        .append('.').append(e.getMethodName());
                sb.append(':').append(e.getLineNumber());
            }
        }
        return sb.toString();
    }
}
