/*
 * Static printer access. getUsbInstance or getWifiInstance creates the single instance and a
 * shared port, openConnection opens that port, and every print call ends in sendBytes, which
 * writes to it. printBitmapRaster and printImage turn a bitmap into rows of framed 1-bit raster
 * data placed on a 576-dot line, printText encodes a string as GB18030, and sendEscCommand builds
 * a three-byte command. A factory call must come first: with no port, openConnection returns false
 * and sendBytes returns -1. closePrinter and a failed open clear only the instance, so the next
 * factory call builds a new port.
 */
package app.printer;

import log.AppLog;

import net.NetworkPort;

import usb.UsbPort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class PrinterInstance {
    /**
     * Both factories set this to 576, the same dot width the alignment code writes as a literal.
     */
    public int paperWidth;
    /**
     * A null value means the next factory call builds a new printer and port.
     */
    public static PrinterInstance instance;
    /**
     * Shared by every static method. It stays set after closePrinter or a failed open, even though
     * instance is cleared.
     */
    public static PrinterPort port;

    /**
     * Closes the port if there is one and always clears instance. The port field keeps its value
     * until a factory call replaces it.
     */
    public static void closePrinter() {
        if (port == null) {
            AppLog.error("printer", "close failed! myPrinterPort is null");
        } else {
            port.close();
        }

        instance = null;
    }

    /**
     * If an instance already exists it is returned unchanged, whatever its port type. The USB
     * arguments only take effect on the first call or after the instance was cleared.
     */
    public static synchronized PrinterInstance getUsbInstance(Context context, UsbDevice usbDevice, Handler handler) {
        if (instance == null) {
            PrinterInstance printer = new PrinterInstance();
            printer.paperWidth = 576;
            final UsbPort myUSBPort = new UsbPort();

            myUSBPort.context = context;
            myUSBPort.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            myUSBPort.usbDevice = usbDevice;
            myUSBPort.handler = handler;
            myUSBPort.portType = 103;

            port = myUSBPort;
            instance = printer;
        }
        return instance;
    }

    /**
     * Same rule as getUsbInstance: while an instance exists, the host, port number and handler are
     * ignored.
     */
    public static synchronized PrinterInstance getWifiInstance(String host, int portNumber, Handler handler) {
        if (instance == null) {
            PrinterInstance printer = new PrinterInstance();
            printer.paperWidth = 576;
            final NetworkPort netPort = new NetworkPort();

            netPort.host = host;
            netPort.port = portNumber;
            netPort.handler = handler;
            netPort.portType = 103;

            port = netPort;
            instance = printer;
        }
        return instance;
    }

    /**
     * Returns the port's open result; on failure instance is cleared, so a retry through a factory
     * builds a fresh port. With no port it logs an error and returns false.
     */
    public static boolean openConnection() {
        AppLog.debug("PrinterInstance", "dev at PrinterInstance.java openConnection()  ----begin");

        boolean isOpenSuc;

        if (port == null) {
            AppLog.error("PrinterInstance", "dev at PrinterInstance.java openConnection() no init the printer and myPrinterPort is null");
        } else {
            if (!(isOpenSuc = port.open())) {
                instance = null;
            }

            AppLog.error("PrinterInstance", "dev at PrinterInstance.java openConnection() ----end");
            return isOpenSuc;
        }
        return false;
    }

    // Prints a bitmap as raster lines, treating every non-white pixel as black.
    public static void printBitmapRaster(Bitmap bitmap, Alignment alignment) {
        int blankBits = 0;
        int offsetBits;

        // The offset is in dots, never below 0, rounded down to a multiple of 8 so padding is whole
        // zero bytes.
        // Example: a 100-dot bitmap centred gives (576 - 100) / 2 = 238, rounded to 232 dots, or
        // 29 bytes.
        switch (alignment) {
            case START:
                offsetBits = blankBits;
                break;
            case CENTER:
                offsetBits = Math.max(0, (576 - bitmap.getWidth()) / 2);
                if (offsetBits % 8 != 0) {
                    offsetBits = (offsetBits / 8) * 8;
                    break;
                }
                break;
            case END:
                // END example: a 100-dot bitmap gives 476, rounded down to 472 dots, so the image
                // ends 4 dots short of the right edge. Bitmaps wider than 576 get 0.
                offsetBits = Math.max(0, 576 - bitmap.getWidth());
                if (offsetBits % 8 != 0) {
                    offsetBits = (offsetBits / 8) * 8;
                    break;
                }
                break;
            default:
                offsetBits = blankBits;
                break;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int wBytes;
        // Rounds the width up to whole bytes, e.g. 100 dots give 13 bytes, the last holding 4
        // pixels.
        if (bitmap.getWidth() % 8 != 0) {
            wBytes = (width / 8) + 1;
        } else {
            wBytes = width / 8;
        }
        AppLog.print("wBytes " + wBytes);


        // offsetBits is already a multiple of 8 here, so this is offset bytes plus image bytes. It
        // is later stored in one byte, so only its low 8 bits are sent.
        int lineLength = offsetBits % 8 != 0 ? (offsetBits / 8) + 1 + wBytes : offsetBits / 8 + wBytes;

        int extraBits = bitmap.getWidth() % 8;

        // each line: 0x16, line length, offset bytes, image bytes, 0x15, 0x01
        int totalLength = (4 + lineLength) * height;

        // Each row adds 4 framing bytes to lineLength, giving 46 bytes per row in the example.
        byte[] data = new byte[totalLength];

        int index = 0;

        // Reused for every byte; all eight entries are rewritten before each packing.
        int[] bits = new int[8];

        int sum;
        AppLog.print("+++++++++++++++ Total Bytes: " + totalLength);

        for (int y = 0; y < height; y++) {
            byte[] line = new byte[wBytes];
            for (int x = 0; x < width / 8; x++) {
                for (int k = 0; k < 8; k++) {
                    // Only exact opaque white is blank. Any other value, including near-white
                    // greys and fully transparent pixels, prints a dot.
                    if (bitmap.getPixel((x * 8) + k, y) == Color.WHITE) {
                        bits[k] = 0;
                    } else {
                        bits[k] = 1;
                    }
                    bitmap.getPixel((x * 8) + k, y);
                }

                // bits[0], the leftmost pixel, becomes the high bit: dot, six blanks, dot packs to
                // 128 + 1 = 129.
                int packed = ((((bits[0] * 128) + (bits[1] * 64) + (bits[2] * 32) + (bits[3] * 16) + (bits[4] * 8)) + (bits[5] * 4) + (bits[6] * 2)) + bits[7]);

                line[x] = (byte) packed;
            }

            int lastByte = 0;
            if (extraBits > 0) {
                // leftover pixels fill the last byte from its high bit down
                for (int bit = 0; bit < extraBits; bit++) {
                    double current = lastByte;

                    if (bitmap.getPixel(bitmap.getWidth() - extraBits + bit, y) == Color.WHITE) {
                        sum = (int) (current + 0.0d);
                    } else {
                        // Example with 4 leftover pixels dot, blank, dot, dot: 128 + 32 + 16 =
                        // 176, and the low four bits stay 0.
                        sum = (int) (current + Math.pow(2.0d, 7 - bit));
                    }

                    lastByte = sum;
                }
                line[wBytes - 1] = (byte) lastByte;
            }

            // Row 0 starts at index 0, and later rows start at index + 1 because each row leaves
            // index on its final byte. Each row therefore fills exactly 4 + lineLength bytes,
            // matching totalLength.
            if (y != 0) {
                data[++index] = 22;
            } else {
                data[index] = 22;
            }

            data[++index] = (byte) lineLength;

            for (int j = 0; j < offsetBits / 8; j++) {
                data[++index] = 0;
            }

            for (int j = 0; j < wBytes; j++)
                data[++index] = line[j];

            data[index + 1] = 21;
            index += 2;
            data[index] = 1;
        }

        // A zero-height bitmap gives an empty array, which sendBytes rejects with -2; its result
        // is not returned to the caller.
        sendBytes(data);
    }

    // Prints a bitmap as raster lines, using a grey threshold of 128 for black pixels. False when
    // the bitmap could not be read.
    public static boolean printImage(Bitmap bitmap, Alignment alignType) {
        AppLog.debug("PrinterInstance", "dev at PrinterInstance.java printImage(Bitmap bitmap, PAlign alignType, int left, int level) ----begin");
        AppLog.debug("Utils", "dev at Utils.java originalBmpToPrintByte() ----begin");

        int wBits = bitmap.getWidth();
        int hBits = bitmap.getHeight();

        // START and NONE match no case and keep a zero offset.
        int blankBits = 0;
        switch (alignType) {
            case CENTER:
                // Same rounding as printBitmapRaster, e.g. a 100-dot bitmap gets 232 dots (29 zero
                // bytes).
                blankBits = Math.max(0, (576 - wBits) / 2);
                if (blankBits % 8 != 0) {
                    blankBits = (blankBits / 8) * 8;
                    break;
                }
                break;
            case END:
                blankBits = Math.max(0, 576 - wBits);
                if (blankBits % 8 != 0) {
                    blankBits = (blankBits / 8) * 8;
                    break;
                }
                break;
        }

        int wBytes;
        if (wBits % 8 != 0) {
            wBytes = (wBits / 8) + 1;
        } else {
            wBytes = wBits / 8;
        }

        AppLog.debug("Utils", "dev at Utils.java originalBmpToPrintByte() 图片数据每点行有多少个字节：" + wBytes);

        // Same row layout as printBitmapRaster: 4 framing bytes plus offset and image bytes per
        // row.
        int lineLength = blankBits % 8 != 0 ? (blankBits / 8) + 1 + wBytes : blankBits / 8 + wBytes;

        int extraBits = wBits % 8;

        int totalLength = (4 + lineLength) * hBits;

        byte[] data = new byte[totalLength];

        int index = 0;
        int[] bits = new int[8];

        // An exception stops filling, and nothing is sent.
        try {
            for (int y = 0; y < hBits; y++) {
                byte[] line = new byte[wBytes];
                for (int x = 0; x < wBits / 8; x++) {
                    for (int k = 0; k < 8; k++) {
                        int pixel = bitmap.getPixel((x * 8) + k, y);

                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        // Uses luma weights and ignores alpha. Examples: pure red gives 76 and
                        // prints, pure green gives 149 and stays blank, and a fully transparent
                        // 0x00000000 pixel gives 0 and prints.
                        int gray = (int) ((r * 0.299) + (g * 0.587) + (b * 0.114));

                        if (gray < 128) {
                            bits[k] = 1;
                        } else {
                            bits[k] = 0;
                        }
                    }

                    int packed = ((((bits[0] * 128) + (bits[1] * 64) + (bits[2] * 32) + (bits[3] * 16) + (bits[4] * 8)) + (bits[5] * 4) + (bits[6] * 2)) + bits[7]);

                    line[x] = (byte) packed;
                }

                if (extraBits > 0) {
                    // A fresh zeroed array each row, so bits past the leftover pixels stay 0 in
                    // the last byte.
                    int[] extraArr = new int[8];

                    for (int bit = 0; bit < extraBits; bit ++) {
                        // wBits - (extraBits - bit) walks the last extraBits pixels from left to
                        // right, e.g. pixels 96 to 99 of a 100-dot row.
                        int pixel = bitmap.getPixel(wBits - (extraBits - bit), y);

                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) ((r * 0.299) + (g * 0.587) + (b * 0.114));

                        if (gray < 128) {
                            extraArr[bit] = 1;
                        } else {
                            extraArr[bit] = 0;
                        }
                    }

                    int packed = ((((extraArr[0] * 128) + (extraArr[1] * 64) + (extraArr[2] * 32) + (extraArr[3] * 16) + (extraArr[4] * 8)) + (extraArr[5] * 4) + (extraArr[6] * 2)) + extraArr[7]);

                    line[wBytes - 1] = (byte) packed;
                }

                // Same index stepping as printBitmapRaster: each row ends with index on its last
                // byte.
                if (y != 0) {
                    data[++index] = 22;
                } else {
                    data[index] = 22;
                }

                data[++index] = (byte) lineLength;

                for (int j = 0; j < blankBits / 8; j++) {
                    data[++index] = 0;
                }

                for (int j = 0; j < wBytes; j++) {
                    data[index + 1] = line[j];
                    index += 1;
                }

                data[index + 1] = 21;
                index += 2;
                data[index] = 1;
            }
        } catch (Exception e) {
            Log.e("Utils", e.toString());
            return false;
        }

        AppLog.debug("Utils", "dev at Utils.java originalBmpToPrintByte() length:" + data.length);
        AppLog.debug("Utils", "dev at Utils.java originalBmpToPrintByte() ----end");

        // true is returned once the data is handed over, whatever sendBytes returns.
        sendBytes(data);

        AppLog.debug("PrinterInstance", "dev at PrinterInstance.java printImage(Bitmap bitmap, PAlign alignType, int left, int level) ----end");
        return true;
    }

    /**
     * Sends the encoded bytes as they are, with no line feed added; if GB18030 is unsupported, the
     * platform default charset is used instead. An empty string gives no bytes, which sendBytes
     * rejects with -2.
     */
    public static void printText(String text) {
        String encoding = "gb18030";
        byte[] textData = null;
        try {
            if (encoding != "")
                textData = text.getBytes(encoding);
            else
                textData = text.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            textData = text.getBytes();
        }

        // 发送字节
        sendBytes(textData);
    }

    /**
     * Returns data.length on success, -1 with no port, -2 for null or empty data, and -3 when a
     * checked write is negative.
     */
    public static int sendBytes(byte[] data) {
        int length;
        AppLog.debug("PrinterInstance", "dev at PrinterInstance.java sendBytesData() -------begin");

        if (port == null) {
            AppLog.error("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (data == null || data.length == 0) {
            AppLog.error("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        } else if (port instanceof UsbPort) {
            // USB data goes out in 16 KB frames, the remainder last
            int bytesPerFrame = 16384;
            // Example: 40000 bytes give 2 full frames (32768 bytes) and a 7232-byte remainder.
            // Exactly 32768 bytes give 2 frames and an empty remainder, which is still written.
            int frameCount = data.length / bytesPerFrame;
            // The same buffer is refilled for each full frame.
            byte[] frame = new byte[bytesPerFrame];
            byte[] remaining = new byte[(data.length - (frameCount * bytesPerFrame))];

            if (frameCount >= 1) {
                for (int i = 0; i <= frameCount - 1; i++) {
                    System.arraycopy(data, (i * bytesPerFrame), frame, 0, frame.length);
                    // Full-frame write results are not checked; only the remainder's write, or the
                    // single write below, can lead to -3.
                    port.write(frame);
                    try {
                        // Pauses 5 ms after each frame; an interrupt is printed and sending
                        // carries on.
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.arraycopy(data, (frameCount * bytesPerFrame), remaining, 0, (data.length - ((frameCount * bytesPerFrame))));

                length = port.write(remaining);
                if (length < 0) {
                    AppLog.error("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! USBPort" + " 第" + frameCount + "包发送失败");
                    return -3;
                }
            } else if (port.write(data) < 0) {
                AppLog.error("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! USBPort" + " 第" + frameCount + "包发送失败");
                return -3;
            }

            AppLog.debug("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData success!");
            AppLog.debug("PrinterInstance", "dev at PrinterInstance.java sendBytesData() -------end");

            return data.length;
        } else if (port.write(data) >= 0) {
            AppLog.debug("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData success!");
            AppLog.debug("PrinterInstance", "dev at PrinterInstance.java sendBytesData() -------end");

            return data.length;
        } else {
            AppLog.error("PrinterInstance", "dev at PrinterInstance.java sendBytesData() sendBytesData failed! BluetoothPort|WifiPort发送失败");
            return -3;
        }
    }

    // Sends a three-byte ESC command; unknown styles send two zero bytes and the argument.
    public static void sendEscCommand(int style, int arg) {
        // Bytes 0 and 1 come from style; byte 2 is arg reduced to its low 8 bits, e.g. arg 300
        // sends 44.
        byte[] command = new byte[3];
        switch (style) {
            case 0:
                command[0] = 27;
                command[1] = 74;
                break;
            case 1:
                command[0] = 27;
                command[1] = 100;
                break;
            case 4:
                command[0] = 27;
                command[1] = 86;
                break;
            case 11:
                command[0] = 27;
                command[1] = 32;
                break;
            case 13:
                command[0] = 27;
                command[1] = 97;
                // Only 0, 1 and 2 pass, so sendEscCommand(13, 5) sends 27, 97, 0. As the last
                // case, an in-range arg needs no break.
                if (arg > 2 || arg < 0) {
                    arg = 0;
                    break;
                }
        }
        command[2] = (byte) arg;

        sendBytes(command);
    }
}
