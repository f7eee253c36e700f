/*
 * Wraps android.util.Log under one fixed tag with a global static threshold. Each method logs only
 * when loggingLevel is at least its own level, from ERRORS (1) up to VERBOSE (5), and NONE (0)
 * silences all of them.
 */
package it.ixdevex.metrics_library;

import android.util.Log;

public class MetricsLog {

    private static final String TAG = "SecurePlayer";
    /**
     * Defaults to VERBOSE, so every message is logged until setLoggingLevel lowers it. For
     * example, level 2 keeps e and w but drops i, d and v.
     */
    private static int loggingLevel = 5;

    public static final int NONE = 0;
    public static final int ERRORS = 1;
    public static final int WARNINGS = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 5;

    public static void setLoggingLevel(int loggingLevel) {
        MetricsLog.loggingLevel = loggingLevel;
    }

    public static int getLoggingLevel() {
        return loggingLevel;
    }

    public static void e(String message) {

        if(loggingLevel >= ERRORS)
            Log.e(TAG, message);
    }

    public static void e(String message,  Exception e) {
        if(loggingLevel >= ERRORS)
            Log.e(TAG,  message, e);
    }

    public static void w(String message) {
        if(loggingLevel >= WARNINGS)
            Log.w(TAG,  message);
    }

    public static void w(String message,  Exception e) {
        if(loggingLevel >= WARNINGS)
            Log.w(TAG,  message, e);
    }

    public static void i(String message) {
        if(loggingLevel >= INFO)
            Log.i(TAG,  message);
    }

    public static void d(String message) {
        if(loggingLevel >= DEBUG)
            Log.d(TAG,  message);
    }

    public static void v(String message) {
        if(loggingLevel >= VERBOSE)
            Log.v(TAG,  message);
    }
}
