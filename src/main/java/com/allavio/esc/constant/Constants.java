package com.allavio.esc.constant;

/**
 * Log switches and command keys, the same values as com.allavio.tspl.constant.Constants. The
 * switches are static and not final, so a change applies to the whole process.
 */
public class Constants {
    public static int KEY_PRINT_END = 441;
    public static String BAT_RATIO = "bat_ratio";

    public static boolean isHex = false;
    public static boolean isTime = false;
    public static boolean isLog = false;
    public static boolean isWriteLog = false;
    public static boolean isReadLog = false;
}
