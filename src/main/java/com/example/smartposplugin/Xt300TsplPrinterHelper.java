/*
 * Prints an image or a piece of text on a TSPL label printer reached over network, Bluetooth or
 * USB, and reports the outcome as a ResponseData string holding a result code and a message. Each
 * public call validates its arguments, then opens a fresh connection through connect. It then
 * builds one label: set the area size, clear, draw, print. Once a connection is open, the port is
 * closed afterwards on every path. connect initialises the printer SDK once per process and picks
 * the transport from the type argument; every failure is recorded through fail.
 */
package com.example.smartposplugin;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.allavio.tspl.PrinterHelper;
import com.allavio.tspl.printer.PrinterTSPL;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper that wraps the TSPL printer SDK to print on XT300 devices.
 */
class Xt300TsplPrinterHelper {

    private static final String TAG = "Xt300Tspl";
    /**
     * Shared by all instances; set once ensureInit has run.
     */
    private static boolean sdkInitialized = false;

    /**
     * Application context, so the helper does not keep a reference to whatever context was passed
     * in.
     */
    private final Context appContext;

    public Xt300TsplPrinterHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Closing errors are only logged, so they never replace the result already recorded for the
     * print job.
     */
    private void closeQuietly(PrinterTSPL printer) {
        if (printer == null) {
            return;
        }
        try {
            printer.portClose();
        } catch (Exception ignore) {
            Log.w(TAG, "Error while closing printer", ignore);
        }
    }

    /**
     * Returns an open printer, or null after recording why: -1 for a missing or unsupported type
     * or a missing address, -2 or -6 from the USB lookup, -4 when the SDK gives no printer or a
     * closed one, -3 for any exception. The type is matched case-insensitively, so "WiFi" works
     * like "network". host falls back to ip, and address falls back to bluetoothAddress.
     */
    private PrinterTSPL connect(Map<String, Object> args, ResponseData responseData) {
        String type = valueOf(args.get("type"));
        if (TextUtils.isEmpty(type)) {
            fail(responseData, -1, "Connection type is required");
            return null;
        }
        type = type.toLowerCase(Locale.US);

        try {
            ensureInit();
            PrinterTSPL printer;
            if ("network".equals(type) || "wifi".equals(type)) {
                String host = firstNonEmpty(valueOf(args.get("host")), valueOf(args.get("ip")));
                if (TextUtils.isEmpty(host)) {
                    fail(responseData, -1, "Network host is required");
                    return null;
                }
                printer = PrinterHelper.connectWifi(host);
            } else if ("bluetooth".equals(type)) {
                String address = firstNonEmpty(
                        valueOf(args.get("address")),
                        valueOf(args.get("bluetoothAddress")));
                if (TextUtils.isEmpty(address)) {
                    fail(responseData, -1, "Bluetooth address is required");
                    return null;
                }
                printer = PrinterHelper.connectBT(address);
            } else if ("usb".equals(type)) {
                UsbDevice device = resolveUsbDevice(args, responseData);
                if (device == null) {
                    return null;
                }
                printer = PrinterHelper.connectUSB(device);
            } else {
                fail(responseData, -1, "Unsupported connection type: " + type);
                return null;
            }

            if (printer == null || !printer.isOpened()) {
                closeQuietly(printer);
                fail(responseData, -4, "Unable to connect to XT300 TSPL printer");
                return null;
            }
            return printer;
        } catch (Exception exception) {
            Log.e(TAG, "Unable to connect", exception);
            fail(responseData, -3, exception.getMessage());
            return null;
        }
    }

    /**
     * Uses the context itself when it is an Application, and otherwise its application context.
     * The flag is set even when neither is an Application, so initialisation is attempted only
     * once.
     */
    private synchronized void ensureInit() {
        if (sdkInitialized) {
            return;
        }
        if (appContext instanceof Application) {
            PrinterHelper.init((Application) appContext);
        } else if (appContext.getApplicationContext() instanceof Application) {
            PrinterHelper.init((Application) appContext.getApplicationContext());
        }
        sdkInitialized = true;
    }

    /**
     * Accepts a byte array or a list of numbers. Each number is narrowed to a byte, so 255 becomes
     * -1 and 300 becomes 44. A non-number element, or any other payload type, yields null, which
     * printImage reports as empty image data.
     */
    private byte[] extractBytes(Object payload) {
        if (payload instanceof byte[]) {
            return (byte[]) payload;
        }
        if (payload instanceof List) {
            List<?> list = (List<?>) payload;
            byte[] result = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Object value = list.get(i);
                if (!(value instanceof Number)) {
                    return null;
                }
                result[i] = (byte) ((Number) value).intValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Records the code and message (a null message becomes empty) and returns the serialised
     * response, so callers can return its result directly.
     */
    private String fail(ResponseData responseData, int code, String message) {
        responseData.setResult(code);
        responseData.setResponse(message == null ? "" : message);
        return responseData.getResponseStr();
    }

    /**
     * Returns the first argument that is neither null nor empty, or null if there is none.
     */
    private String firstNonEmpty(String... items) {
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Strings that are not plain integers, such as "60.5", fall back to the default, as does any
     * other non-number type.
     */
    private int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Takes the first attached device that passes every filter given. vendorId and productId
     * filter only when positive, and the path only when non-empty, so with no filters the first
     * device in the manager's list is used. Reports -2 when nothing matches and -6 when a device
     * matches but permission is missing; this method does not request permission.
     */
    private UsbDevice resolveUsbDevice(Map<String, Object> args, ResponseData responseData) {
        UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            fail(responseData, -2, "USB manager unavailable");
            return null;
        }
        int targetVendorId = parseInt(args.get("vendorId"), -1);
        int targetProductId = parseInt(args.get("productId"), -1);
        String targetPath = firstNonEmpty(valueOf(args.get("deviceName")),
                valueOf(args.get("path")), valueOf(args.get("usbAddress")));

        UsbDevice device = null;
        for (UsbDevice candidate : manager.getDeviceList().values()) {
            if (targetVendorId > 0 && candidate.getVendorId() != targetVendorId) {
                continue;
            }
            if (targetProductId > 0 && candidate.getProductId() != targetProductId) {
                continue;
            }
            if (!TextUtils.isEmpty(targetPath) && !TextUtils.equals(targetPath, candidate.getDeviceName())) {
                continue;
            }
            device = candidate;
            break;
        }

        if (device == null) {
            fail(responseData, -2, "XT300 USB printer not found");
            return null;
        }

        if (!manager.hasPermission(device)) {
            fail(responseData, -6, "USB permission not granted");
            return null;
        }

        return device;
    }

    /**
     * Keeps null as null instead of the string "null", so the emptiness checks treat missing
     * arguments as empty.
     */
    private String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Result codes: 0 on success; -1 for missing arguments or empty image data; connect's codes on
     * connection failure; -5 if the bytes do not decode; -8 if the SDK throws while printing.
     */
    public String printImage(Map<String, Object> args) {
        ResponseData responseData = new ResponseData();
        if (args == null) {
            return fail(responseData, -1, "Missing arguments");
        }
        byte[] imageBytes = extractBytes(args.get("image"));
        if (imageBytes == null || imageBytes.length == 0) {
            return fail(responseData, -1, "Image data is empty");
        }

        PrinterTSPL printer = connect(args, responseData);
        if (printer == null) {
            return responseData.getResponseStr();
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                return fail(responseData, -5, "Failed to decode image");
            }

            // The area size is the pixel size divided by 8 and rounded up, with a minimum of 1.
            // For example, a 384 by 250 bitmap gives 48 by 32, since 250 / 8 = 31.25 rounds up to
            // 32.
            int width = Math.max(1, (int) Math.ceil(bitmap.getWidth() / 8.0));
            int height = Math.max(1, (int) Math.ceil(bitmap.getHeight() / 8.0));

            printer.printAreaSize(String.valueOf(width), String.valueOf(height));
            printer.cls();
            printer.printImage("0", "0", bitmap, true);
            printer.print("1", "1");

            responseData.setResult(0);
            responseData.setResponse("XT300 TSPL image printed");
            return responseData.getResponseStr();
        } catch (Exception exception) {
            Log.e(TAG, "Failed to print image", exception);
            return fail(responseData, -8, exception.getMessage());
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            closeQuietly(printer);
        }
    }

    /**
     * Prints the text once at 10,10 on a label sized by widthMm and heightMm (defaults 60 and 40),
     * using the font argument or "3" if it is empty. The result codes follow printImage, without
     * the decode step.
     */
    public String printText(Map<String, Object> args) {
        ResponseData responseData = new ResponseData();
        if (args == null) {
            return fail(responseData, -1, "Missing arguments");
        }
        String text = valueOf(args.get("text"));
        if (TextUtils.isEmpty(text)) {
            return fail(responseData, -1, "Text is empty");
        }

        PrinterTSPL printer = connect(args, responseData);
        if (printer == null) {
            return responseData.getResponseStr();
        }

        try {
            int widthMm = parseInt(args.get("widthMm"), 60);
            int heightMm = parseInt(args.get("heightMm"), 40);
            String font = valueOf(args.get("font"));
            if (TextUtils.isEmpty(font)) {
                font = "3";
            }

            printer.printAreaSize(String.valueOf(widthMm), String.valueOf(heightMm));
            printer.cls();
            printer.printText("10", "10", font, "0", 1, 1, text);
            printer.print("1", "1");

            responseData.setResult(0);
            responseData.setResponse("XT300 TSPL text printed");
            return responseData.getResponseStr();
        } catch (Exception exception) {
            Log.e(TAG, "Failed to print text", exception);
            return fail(responseData, -8, exception.getMessage());
        } finally {
            closeQuietly(printer);
        }
    }
}
