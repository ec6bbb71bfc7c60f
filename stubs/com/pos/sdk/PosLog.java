// Stand-in for the POS terminal SDK's logger (vendor SDK, not served): writes to android.util.Log.
package com.pos.sdk;

import android.util.Log;

public final class PosLog {
    private PosLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
