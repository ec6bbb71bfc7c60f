package com.allavio.esc.utils;

import android.content.Context;

public class LogUtil {
    /**
     * The SDK's log file is not kept: nothing turns Constants.isReadLog or isWriteLog on. Always
     * false (not written).
     */
    public static boolean writeFileToSDCard(Context context, byte[] data, String folder, String fileName,
                                            boolean append, boolean newLine) {
        return false;
    }
}
