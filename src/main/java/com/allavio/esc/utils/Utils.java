package com.allavio.esc.utils;

public class Utils {
    /** The time now in milliseconds, for log lines (used only while Constants.isTime is on). */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
