package com.allavio.tspl.log;

import com.allavio.tspl.constant.Constants;

/**
 * The SDK's log, under the tag Constants.TAG.
 */
public class Log {
    public static void e(String message) {
        android.util.Log.e(Constants.TAG, message);
    }
}
