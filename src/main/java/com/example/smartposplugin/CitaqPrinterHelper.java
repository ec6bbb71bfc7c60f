/*
 * Sends bytes to a serial-port printer at 115200 baud, opening the port lazily on the first status
 * check or write and keeping it until close() drops it. Raw bytes go straight to the stream, while
 * PNG bytes are decoded, packed into a one-bit raster image command, written, and followed by a
 * line feed. Public methods lock the instance and return int codes instead of throwing, with 0 for
 * success.
 */
package com.example.smartposplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 对 android_serialport_api 串口打印工具的封装。
 *
 * 通过串口 /dev/ttyS1 向打印机发送指令或位图数据。
 */
class CitaqPrinterHelper {

    private static final String TAG = "CitaqPrinterHelper";
    private static final String SERIAL_PORT_PATH = "/dev/ttyS1";
    private static final int BAUD_RATE = 115200;

    private SerialPort serialPort;
    private OutputStream outputStream;

    public CitaqPrinterHelper() {
    }

    /**
     * 关闭串口。
     */
    public synchronized void close() {
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Throwable ignored) {
            }
            // Both fields are cleared even when close threw, so the next write opens a fresh port.
            serialPort = null;
            outputStream = null;
        }
    }

    public synchronized int getStatus() {
        try {
            ensurePortOpened();
            // Status only shows whether the port could be opened; nothing is read back from the
            // printer.
            return 0;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Printer status check failed", e);
            return -1;
        }
    }

    public synchronized int printRaw(byte[] data) {
        if (data == null || data.length == 0) {
            // Null or empty input counts as success without opening the port.
            return 0;
        }
        try {
            writeBytes(data);
            return 0;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Failed to print raw data", e);
            return -1;
        }
    }

    public synchronized int printBitmap(byte[] pngBytes) {
        if (pngBytes == null || pngBytes.length == 0) {
            // Failure codes: -2 for no input, -3 for bytes that don't decode to an image, -4 for a
            // write error.
            return -2;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length);
        if (bitmap == null) {
            return -3;
        }

        try {
            byte[] rasterData = encodeBitmap(bitmap);
            writeBytes(rasterData);
            // 换行进纸
            writeBytes(new byte[]{0x0A});
            return 0;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Failed to print bitmap", e);
            return -4;
        } finally {
            // The decoded bitmap is recycled on both the success and the write-failure path.
            bitmap.recycle();
        }
    }

    // ====================================================================================
    // 内部辅助方法
    // ====================================================================================

    private void ensurePortOpened() throws IOException {
        // Callers already hold the instance lock, so the inner block re-enters it; the port is
        // reopened whenever either field is null.
        if (serialPort == null || outputStream == null) {
            synchronized (this) {
                if (serialPort == null || outputStream == null) {
                    File port = new File(SERIAL_PORT_PATH);
                    serialPort = new SerialPort(port, BAUD_RATE);
                    outputStream = serialPort.getOutputStream();
                }
            }
        }
    }

    private void writeBytes(byte[] data) throws IOException {
        ensurePortOpened();
        outputStream.write(data);
        outputStream.flush();
    }

    /**
     * 将 Bitmap 编码为 ESC/POS GS v 0 格式的打印数据。
     */
    private static byte[] encodeBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Rounds the width up to whole bytes, e.g. width 10 gives 9/8 + 1 = 2 bytes per row, with
        // the last 6 bits left white.
        int widthBytes = (width - 1) / 8 + 1;

        // GS v 0 m xL xH yL yH [data]
        int dataSize = widthBytes * height;
        byte[] output = new byte[8 + dataSize];

        // 指令头
        output[0] = 0x1D; // GS
        output[1] = 'v';
        output[2] = '0';
        output[3] = 0;   // m = 0 正常密度
        // Width in bytes and height in dots are written low byte first, so height 300 becomes 0x2C
        // then 0x01.
        output[4] = (byte) (widthBytes & 0xFF);
        output[5] = (byte) ((widthBytes >> 8) & 0xFF);
        output[6] = (byte) (height & 0xFF);
        output[7] = (byte) ((height >> 8) & 0xFF);

        // 提取像素并转为单色位图
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int outputIndex = 8;
        int bitIndex = 0;
        output[outputIndex] = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Weighted gray from the RGB channels with alpha ignored; pure red gives
                // 299*255/1000 = 76, which is below 128 and prints black.
                int gray = (red * 299 + green * 587 + blue * 114) / 1000;
                boolean black = gray < 128;

                if (black) {
                    // Bits fill each byte from the top, so the first pixel of a byte sets 0x80 and
                    // the eighth sets 0x01.
                    output[outputIndex] |= (byte) (0x80 >> bitIndex);
                }

                bitIndex++;
                if (bitIndex == 8) {
                    bitIndex = 0;
                    outputIndex++;
                    // This check skips the zeroing write that would land past the buffer after the
                    // last byte.
                    if (outputIndex < output.length) {
                        output[outputIndex] = 0;
                    }
                }
            }

            // 每行结束对齐到字节边界
            if (bitIndex != 0) {
                bitIndex = 0;
                outputIndex++;
                if (outputIndex < output.length) {
                    output[outputIndex] = 0;
                }
            }
        }

        return output;
    }
}
