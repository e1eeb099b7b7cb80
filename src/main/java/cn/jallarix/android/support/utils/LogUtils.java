package cn.jallarix.android.support.utils;

import android.util.Log;

/**
 * Log wrapper with one switch for the whole app. Nothing is written until setDebug(true) has been
 * called, which APP does at start-up.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    private static boolean sDebug = false;

    private LogUtils() {
    }

    /**
     * Turns logging on or off for every later call.
     *
     * @param debug true to write log lines, false to drop them
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, text(msg));
        }
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, text(msg));
        }
    }

    /**
     * Log refuses a null message, and callers pass e.getMessage(), which may be null, so null is
     * written as the text "null".
     */
    private static String text(String msg) {
        return String.valueOf(msg);
    }
}
