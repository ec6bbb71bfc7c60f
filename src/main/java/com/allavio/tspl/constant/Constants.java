/*
 * Holds shared values for the printer SDK: a log folder and file name, printer status codes,
 * activity ids, a print-end key and some flags that apply to the whole process.
 */
package com.allavio.tspl.constant;

public class Constants {
    public static final String FOLDER = "Print_SDK";
    public static final String FOLDER_NAME = "SDK_log.txt";
    /**
     * Codes 0 to 4 describe the printer's state and the negative codes describe link failures;
     * PrinterTSPL declares the same values.
     */
    public static final int  STATUS_OK = 0;
    public static final int  STATUS_NOPAPER = 2;	//Paper has run out.
    public static final int  STATUS_COVER_OPENED = 1;	//Cover opened state.
    public static final int  STATUS_OVER_HEATING = 3;	//Print head overheated.
    public static final int STATUS_PRINTING = 4; // printing
    public static final int  STATUS_DISCONNECT = -1;	// disconnected
    public static final int  STATUS_TIMEOUT = -2;	// Timeout
    public static final int ACTIVITY_PRNFILE = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;
    public static int KEY_PRINT_END = 441;
    public static final String PRINT_END ="print_end";


    /**
     * These flags are public, static and not final, so a change made anywhere is seen everywhere
     * in the process.
     */
    public static boolean isHex = false;


    public static  boolean isTime = false;
    public static boolean isLog = false;
    public static boolean isWriteLog = false;
    public static boolean isReadLog = false;

    public static String BAT_RATIO = "bat_ratio";
    public static String TAG= "prt";
}
