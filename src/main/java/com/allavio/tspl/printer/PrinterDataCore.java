package com.allavio.tspl.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into printer rows: one bit a pixel, 1 = black, the leftmost pixel in the high bit,
 * (width + 7) / 8 bytes a row, top row first. Transparent pixels are white.
 */
public class PrinterDataCore {
    /** 0: each pixel darker than mid grey is black. Any other value: Floyd-Steinberg dithering. */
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
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            int alpha = Color.alpha(pixel);
            grey[i] = (luminance * alpha + 255 * (255 - alpha)) / 255;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean black = grey[i] < 128;
                if (black) {
                    rows[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (HalftoneMode != 0) {
                    int error = grey[i] - (black ? 0 : 255);
                    spread(grey, width, height, x + 1, y, error * 7 / 16);
                    spread(grey, width, height, x - 1, y + 1, error * 3 / 16);
                    spread(grey, width, height, x, y + 1, error * 5 / 16);
                    spread(grey, width, height, x + 1, y + 1, error / 16);
                }
            }
        }
        return rows;
    }

    private static void spread(int[] grey, int width, int height, int x, int y, int error) {
        if (x >= 0 && x < width && y < height) {
            grey[y * width + x] += error;
        }
    }
}
