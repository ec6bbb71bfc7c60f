/*
 * Holds TSPL command words and parameter keys. Each PrintCMD word that takes arguments ends in a
 * space, and HOME, CUT, SELFTEST and FORMFEED do not. printText builds a command by appending
 * arguments separated by COMMA and ends it with END.
 */
package com.allavio.tspl.constant;

public class PrinterConst {
    public static final String END = "\r\n";
    public static final String MM = "mm";
    public static final String COMMA = ",";
    /**
     * A double quote, which printText uses to wrap string arguments such as the font id and the
     * text.
     */
    public static final String ESCAPE = "\"";


    public interface PrintCMD {
        String BACKFEED = "BACKFEED ";
        String HOME = "HOME";
        String BAR = "BAR ";
        String BLINE = "BLINE ";
        String PUTPCX = "PUTPCX ";
        String BOLD = "BOLD ";
        String BOX = "BOX ";
        String CODEPAGE = "CODEPAGE ";
        String CUT = "CUT";
        String CLS = "CLS ";
        String DENSITY = "DENSITY ";
        String DIRECTION = "DIRECTION ";
        String ERASE = "ERASE ";
        String FEED = "FEED ";
        String GAP = "GAP ";
        String OFFSET = "OFFSET ";
        String PRINT = "PRINT ";
        String REFERENCE = "REFERENCE ";
        String REVERSE = "REVERSE ";
        String SELFTEST = "SELFTEST";
        String SIZE = "SIZE ";
        String SPEED = "SPEED ";
        String QRCODE = "QRCODE ";
        String TEXT = "TEXT ";
        String WATERMARK = "WATERMARK ";
        String DMATRIX = "DMATRIX ";
        String MAXICODE = "MAXICODE ";
        String PDF417 = "PDF417 ";
        String LIMITFEED = "LIMITFEED ";
        String ELLIPSE = "ELLIPSE ";
        String BLOCK = "BLOCK ";
        String CIRCLE = "CIRCLE ";
        String FORMFEED = "FORMFEED";
        String BARCODE = "BARCODE ";
        String SOUND = "SOUND ";
    }

    public interface SetKey {
        /**
         * ByteUtil.intTo2BytesL turns each key into two little-endian bytes. getPrinterSN sends
         * SERIAL_NO, and setBlackPosition sends SET_BLACK.
         */
        int SERIAL_NO = 0x01;
        int SET_BLACK_POSITION = 0xCE;
        int SET_BLACK = 0xe6;
    }

    public interface SetVal {
        String SERIAL_NO = "serial_no";
    }

    public interface DoKey {
        /**
         * TsplCommands.rawBytes sends these names. setBlackPosition sends UNLOCK_PARA before a
         * parameter write and SAVE_PARAM_ZONE after it.
         */
        String UNLOCK_PARA = "unlock_para";
        String SAVE_PARAM_ZONE = "save_param_zone";
    }
}
