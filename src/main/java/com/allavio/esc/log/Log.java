package com.allavio.esc.log;

/**
 * The SDK's log, under the tag "prt".
 */
public class Log {
    private static final String TAG = "prt";

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    /** Debug output, written only while Constants.isLog is on (the callers check it). */
    public static void logcat(String message) {
        android.util.Log.d(TAG, message);
    }
}
