/*
 * Writes SDK log lines under one tag. Debug lines depend on Config.debugMode, read at each call;
 * info and error lines are always written.
 */
package app.analytics;

import android.util.Log;

/**
 * Log output of the embed SDK. Debug lines show only while Config.debugMode is on.
 */
public class Logger {
    public static final String TAG = "EmbedSDK";

    public static void debug(String msg) {
        if (Config.debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
