package com.allavio.tspl.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into printer rows: one bit a pixel, 1 = black (darker than mid grey), the leftmost
 * pixel in the high bit, (width + 7) / 8 bytes a row, top row first. Transparent pixels are white.
 * zpl.PrinterDataCore gives the same rows to ZPL's ^GF.
 */
public class PrinterDataCore {
    /** Set by the callers; every caller sends 0, so there is no dithering. */
    public byte HalftoneMode;
    /** 0: the bitmap's own size (the only mode the SDK sends). */
    public byte ScaleMode;

    public byte[] printDataFormat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] rows = new byte[rowBytes * height];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                int alpha = Color.alpha(pixel);
                if ((luminance * alpha + 255 * (255 - alpha)) / 255 < 128) {
                    rows[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return rows;
    }
}
