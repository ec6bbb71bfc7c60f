package zpl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the 1-bit rows of ZPL's ^GF: ceil(width / 8) bytes a row, leftmost pixel in
 * the high bit, 1 = black. Transparent pixels count as white.
 */
public class PrinterDataCore {
    /** 0: each pixel against the threshold; otherwise error diffusion (Floyd-Steinberg). */
    public byte HalftoneMode;
    /** Darkness: added to the threshold of 128, so higher values print more pixels black. */
    public byte ScaleMode;

    public byte[] PrintDataFormat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int alpha = Color.alpha(c);
            int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            gray[i] = (luma * alpha + 255 * (255 - alpha)) / 255;
        }
        int threshold = 128 + ScaleMode;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean black = gray[i] < threshold;
                if (black) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (HalftoneMode != 0) {
                    int error = gray[i] - (black ? 0 : 255);
                    spread(gray, width, height, x + 1, y, error * 7 / 16);
                    spread(gray, width, height, x - 1, y + 1, error * 3 / 16);
                    spread(gray, width, height, x, y + 1, error * 5 / 16);
                    spread(gray, width, height, x + 1, y + 1, error / 16);
                }
            }
        }
        return data;
    }

    private static void spread(int[] gray, int width, int height, int x, int y, int error) {
        if (x >= 0 && x < width && y < height) {
            gray[y * width + x] += error;
        }
    }
}
