package zpl;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into the 1-bit rows of ZPL's ^GF, as com.allavio.tspl.printer.PrinterDataCore
 * does: ceil(width / 8) bytes a row, leftmost pixel in the high bit, 1 = black. ScaleMode (the
 * darkness, always 0) is not used.
 */
public class PrinterDataCore extends com.allavio.tspl.printer.PrinterDataCore {

    public byte[] PrintDataFormat(Bitmap bitmap) {
        return printDataFormat(bitmap);
    }
}
