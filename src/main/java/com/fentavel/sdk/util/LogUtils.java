/*
 * A switchable log wrapper: setDebugEnable turns the d and e output on or off for every caller at
 * once, and debug() writes under the SDK's own tag.
 */
package com.fentavel.sdk.util;

import android.util.Log;

/** The SDK's log: debug lines only while debugging is switched on (Sys.showLog). */
public final class LogUtils {
    private static final String TAG = "SmartPosSdk";
    /**
     * Volatile, so a switch made on one thread is seen by code logging on any other.
     */
    private static volatile boolean debug = false;

    private LogUtils() {
    }

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    /**
     * Errors are gated too, so nothing at all is logged while debugging is off.
     */
    public static void e(String tag, String message) {
        if (debug) {
            Log.e(tag, message);
        }
    }
}
