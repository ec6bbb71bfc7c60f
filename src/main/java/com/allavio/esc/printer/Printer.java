package com.allavio.esc.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.constant.PrinterCMD;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * An ESC/POS printer reached through one operator. The add methods queue commands; print() sends
 * the queue in one write and empties it.
 */
public class Printer {
    private final BaseOperator operator;
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    /** Charset of the text sent; the printer's code page must match it. */
    private String languageEncode = "GBK";

    public Printer(BaseOperator operator) {
        this.operator = operator;
    }

    public void setLanguageEncode(String encode) {
        languageEncode = encode;
    }

    /** ESC @: the printer's settings back to their defaults. */
    public void addInitialize() {
        add(PrinterCMD.getInitializeCMD());
    }

    /**
     * One paragraph of text, ended with a line feed when it has none.
     *
     * @param alignment  0 left, 1 centre, 2 right
     * @param reverse    white on black
     * @param smallFont  font B instead of font A
     * @param widthMul   0 (normal) to 7 (8 times as wide)
     * @param heightMul  0 (normal) to 7 (8 times as high)
     */
    public void addText(String text, int alignment, boolean reverse, boolean bold, boolean underline,
                        boolean smallFont, int widthMul, int heightMul) throws UnsupportedEncodingException {
        add(PrinterCMD.getAlignmentCMD(alignment));
        add(PrinterCMD.getFontStyleCMD((smallFont ? 0x01 : 0) | (bold ? 0x08 : 0) | (underline ? 0x80 : 0)));
        add(new byte[]{0x1D, 0x42, (byte) (reverse ? 1 : 0)});
        add(PrinterCMD.getFontMultiplierCMD((widthMul & 0x07) << 4 | (heightMul & 0x07)));
        add(text.getBytes(languageEncode));
        if (!text.endsWith("\n")) {
            add(new byte[]{0x0A});
        }
    }

    /**
     * The bitmap as a raster image (GS v 0), scaled to width x height dots, x dots from the left
     * and y dots down. A pixel prints when it is darker than mid grey (transparent is white), or
     * when it is lighter if reverse is set.
     */
    public void addImage(int x, int y, int width, int height, boolean reverse, Bitmap bitmap) {
        Bitmap image = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int rowBytes = (x + width + 7) / 8;
        int rows = y + height;
        byte[] raster = new byte[rowBytes * rows];
        int[] pixels = new int[width];
        for (int row = 0; row < height; row++) {
            image.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int column = 0; column < width; column++) {
                int pixel = pixels[column];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                boolean dark = Color.alpha(pixel) >= 128 && luminance < 128;
                if (dark != reverse) {
                    int bit = x + column;
                    raster[(y + row) * rowBytes + bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        if (image != bitmap) {
            image.recycle();
        }
        add(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)});
        add(raster);
    }

    /** ESC d n: prints what is pending and feeds n lines. */
    public void addFeedLine(int lines) {
        add(PrinterCMD.getPrintAndFeedNLineCMD(lines));
    }

    public void addData(byte[] data) {
        add(data);
    }

    /** Sends the queued commands; false when there were none or the write failed. */
    public boolean print() {
        byte[] data = commands.toByteArray();
        commands.reset();
        return operator.writeData(data);
    }

    public boolean isConnect() {
        return operator.isConnect();
    }

    public boolean closeOperator() {
        return operator.closeOperator();
    }

    private void add(byte[] bytes) {
        commands.write(bytes, 0, bytes.length);
    }
}
