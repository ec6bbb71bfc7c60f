/*
 * Prints text and images on ESC-style receipt printers over Bluetooth, network or USB through the
 * PrinterHelper SDK, and lists attached USB devices with a printer-class flag. Each print call
 * checks its argument map and opens a fresh Printer through connect. It then adds an initialize
 * command, the content, feed lines and an optional cut, calls print(), and closes the printer in a
 * finally block. Each print outcome is returned as the string from a ResponseData whose result is
 * 0 on success or a negative code for the stage that failed. The SDK is initialized lazily on the
 * first connect, and the flag recording that is static, so all instances share it.
 */
package com.example.smartposplugin;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.allavio.esc.PrinterHelper;
import com.allavio.esc.printer.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class KmaxEscPrinterHelper {

    private static final String TAG = "KmaxEsc";
    private static final String BRAND = "KMAX";
    /**
     * Used by printImage when paperWidth is absent or not parseable; fitToPaper rounds whatever
     * width it gets down to a multiple of 8.
     */
    private static final int DEFAULT_PAPER_WIDTH_DOTS = 576;
    private static final int BITMAP_MODE_BLACK_WHITE = 0;
    /**
     * Static, so one SDK initialization covers every instance in the process; only ensureInit
     * reads or writes it.
     */
    private static boolean sdkInitialized = false;

    /**
     * Application context, so the helper holds no Activity; ensureInit expects it to be the
     * Application itself.
     */
    private final Context appContext;

    public KmaxEscPrinterHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Reports every attached USB device, printers or not, with compatible telling which look like
     * printers; returns an empty list when the USB service is unavailable.
     */
    public List<Map<String, Object>> listUsbPrinters() {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            boolean compatible = isPrinterDevice(device);
            Map<String, Object> item = new HashMap<>();
            item.put("path", device.getDeviceName());
            item.put("vendorId", device.getVendorId());
            item.put("productId", device.getProductId());
            // Non-printers fall back to a "USB" prefix, printers to the BRAND constant, when the
            // device has no product name.
            item.put("model", resolveModel(device, compatible ? BRAND : "USB"));
            item.put("brand", BRAND);
            item.put("compatible", compatible);
            // Carries the same flag as compatible, under a second key.
            item.put("printerClass", compatible);
            result.add(item);
        }
        return result;
    }

    /**
     * Result codes: -1 bad arguments, -2..-6 connection stages (see connect and resolveUsbDevice),
     * -7 print() returned false, -8 any exception while building or printing the job.
     */
    public String printText(Map<String, Object> arguments) {
        ResponseData response = new ResponseData();
        if (arguments == null) {
            return fail(response, -1, "Missing arguments");
        }

        String text = valueOf(arguments.get("text"));
        if (TextUtils.isEmpty(text)) {
            return fail(response, -1, "Text is empty");
        }

        // On failure connect has already filled response, so its string is returned as is.
        Printer printer = connect(arguments, response);
        if (printer == null) {
            return response.getResponseStr();
        }

        try {
            String encoding = valueOf(arguments.get("encoding"));
            // Without an encoding argument the SDK's own setting is left untouched.
            if (!TextUtils.isEmpty(encoding)) {
                printer.setLanguageEncode(encoding);
            }

            // Absent or unparsable values become 0; the numbers are passed to addText without
            // range checks.
            int alignment = parseInt(arguments.get("alignment"), 0);
            int textScale = parseInt(arguments.get("widthMultiplier"), 0);
            int alphaScale = parseInt(arguments.get("heightMultiplier"), 0);
            boolean bold = parseBool(arguments.get("bold"), false);
            boolean underline = parseBool(arguments.get("underline"), false);

            // Initialize is added before the text, and feed and cut after it, all before print()
            // is called.
            printer.addInitialize();
            printer.addText(text, alignment, false, bold, underline, false, textScale, alphaScale);

            finishReceipt(printer, arguments);

            if (!printer.print()) {
                return fail(response, -7, "KMAX printer rejected the text job");
            }

            response.setResult(0);
            response.setResponse("KMAX text printed");
            return response.getResponseStr();
        } catch (Exception e) {
            Log.e(TAG, "Failed to print text", e);
            return fail(response, -8, e.getMessage());
        } finally {
            // Runs on every exit once connect has succeeded, including the -7 and -8 returns.
            closeQuietly(printer);
        }
    }

    public String printImage(Map<String, Object> arguments) {
        ResponseData response = new ResponseData();
        if (arguments == null) {
            return fail(response, -1, "Missing arguments");
        }

        // Accepts a byte[] or a list of numbers; a list holding any non-number yields null and so
        // the "empty" error.
        byte[] imageBytes = extractBytes(arguments.get("image"));
        if (imageBytes == null || imageBytes.length == 0) {
            return fail(response, -1, "Image data is empty");
        }

        Printer printer = connect(arguments, response);
        if (printer == null) {
            return response.getResponseStr();
        }

        Bitmap source = null;
        Bitmap bitmap = null;
        try {
            // Data that BitmapFactory cannot decode gives null, reported as -5.
            source = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (source == null) {
                return fail(response, -5, "Failed to decode image");
            }

            int paperWidth = parseInt(arguments.get("paperWidth"), DEFAULT_PAPER_WIDTH_DOTS);
            bitmap = fitToPaper(source, paperWidth);

            printer.addInitialize();
            printer.addImage(0, 0, bitmap.getWidth(), bitmap.getHeight(), false, bitmap);

            finishReceipt(printer, arguments);

            if (!printer.print()) {
                return fail(response, -7, "KMAX printer rejected the image job");
            }

            response.setResult(0);
            response.setResponse("KMAX image printed");
            return response.getResponseStr();
        } catch (Exception e) {
            Log.e(TAG, "Failed to print image", e);
            return fail(response, -8, e.getMessage());
        } finally {
            // When fitToPaper returned the source itself, only source is recycled, so the same
            // bitmap is not recycled twice.
            if (bitmap != null && bitmap != source && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            closeQuietly(printer);
        }
    }

    /**
     * feedLines defaults to 3, and zero or negative skips the feed. cut defaults to true, but a
     * string such as "yes" parses to false through parseBool and suppresses the cut.
     */
    private void finishReceipt(Printer printer, Map<String, Object> arguments) {
        int feedLines = parseInt(arguments.get("feedLines"), 3);
        if (feedLines > 0) {
            printer.addFeedLine(feedLines);
        }

        boolean cut = parseBool(arguments.get("cut"), true);
        if (cut) {
            int cutMode = parseInt(arguments.get("cutMode"), 0);
            printer.addData(masungCutCommand(cutMode));
        }
    }

    /**
     * Only cutMode 1 picks the first sequence; 0, 2, negative or absent values all give the
     * second.
     */
    private byte[] masungCutCommand(int cutMode) {
        if (cutMode == 1) {
            return new byte[] {0x1B, 0x6D, 0x01};
        }
        return new byte[] {0x1B, 0x69, 0x00};
    }

    /**
     * Width is rounded down to a multiple of 8 and capped at the paper, height scaled to keep the
     * aspect. Paper 580 gives target 576; a 1000x800 source becomes 576x461 (800 * 0.576 = 460.8).
     * A 400-wide source is returned unchanged. A 5-wide source is enlarged to 8, the minimum.
     */
    private Bitmap fitToPaper(Bitmap source, int paperWidthDots) {
        int targetWidth = Math.max(8, (paperWidthDots / 8) * 8);
        int safeSourceWidth = Math.min(source.getWidth(), targetWidth);
        int outputWidth = Math.max(8, (safeSourceWidth / 8) * 8);

        // Returning source means no copy is made; printImage's recycle step checks for this.
        if (outputWidth == source.getWidth()) {
            return source;
        }

        double ratio = (double) outputWidth / source.getWidth();
        int outputHeight = Math.max(1, (int) Math.round(source.getHeight() * ratio));
        return Bitmap.createScaledBitmap(source, outputWidth, outputHeight, true);
    }

    private byte[] extractBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof List) {
            List<?> values = (List<?>) value;
            byte[] bytes = new byte[values.size()];
            for (int index = 0; index < values.size(); index++) {
                Object item = values.get(index);
                if (!(item instanceof Number)) {
                    return null;
                }
                // Only the low 8 bits are kept: 255 becomes -1 and 256 becomes 0.
                bytes[index] = (byte) ((Number) item).intValue();
            }
            return bytes;
        }
        return null;
    }

    /**
     * Synchronized on the instance while the flag is static. The flag is set whether or not either
     * branch called init, so later calls skip this block.
     */
    private synchronized void ensureInit() {
        if (sdkInitialized) {
            return;
        }

        Context context = appContext;
        if (context instanceof Application) {
            PrinterHelper.init((Application) context);
        } else if (context.getApplicationContext() instanceof Application) {
            PrinterHelper.init((Application) context.getApplicationContext());
        }
        sdkInitialized = true;
    }

    /**
     * Returns a connected Printer that the caller must close, or null after writing the reason
     * into response. A connection type is required, and each type needs its own address argument.
     */
    private Printer connect(Map<String, Object> arguments, ResponseData response) {
        String type = valueOf(arguments.get("type"));
        if (TextUtils.isEmpty(type)) {
            fail(response, -1, "Connection type is required");
            return null;
        }

        // Locale.US keeps lowercasing independent of the device locale, so "WiFi" and "USB" still
        // match.
        String normalizedType = type.toLowerCase(Locale.US);

        try {
            ensureInit();

            Printer printer;
            if ("bluetooth".equals(normalizedType)) {
                // "address" wins over "bluetoothAddress" when both are non-empty; the same
                // precedence applies to host over ip.
                String address = firstNonEmpty(
                        valueOf(arguments.get("address")),
                        valueOf(arguments.get("bluetoothAddress"))
                );
                if (TextUtils.isEmpty(address)) {
                    fail(response, -1, "Bluetooth address is required");
                    return null;
                }
                printer = PrinterHelper.connectBT(address);
            } else if ("network".equals(normalizedType) || "wifi".equals(normalizedType)) {
                String host = firstNonEmpty(
                        valueOf(arguments.get("host")),
                        valueOf(arguments.get("ip"))
                );
                if (TextUtils.isEmpty(host)) {
                    fail(response, -1, "Network host is required");
                    return null;
                }
                printer = PrinterHelper.connectWifi(host);
            } else if ("usb".equals(normalizedType)) {
                UsbDevice usbDevice = resolveUsbDevice(arguments, response);
                if (usbDevice == null) {
                    return null;
                }
                printer = PrinterHelper.connectUSB(usbDevice);
            } else {
                fail(response, -1, "Unsupported connection type: " + normalizedType);
                return null;
            }

            // A Printer that exists but reports no connection is closed before the -4 failure;
            // exceptions thrown while connecting become -3.
            if (printer == null || !printer.isConnect()) {
                closeQuietly(printer);
                fail(response, -4, "Unable to connect to KMAX printer");
                return null;
            }
            return printer;
        } catch (Exception e) {
            Log.e(TAG, "Unable to connect", e);
            fail(response, -3, e.getMessage());
            return null;
        }
    }

    private UsbDevice resolveUsbDevice(Map<String, Object> arguments, ResponseData response) {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            fail(response, -2, "USB manager unavailable");
            return null;
        }

        // The -1 defaults, and any zero or negative id, switch that id filter off.
        int vendorId = parseInt(arguments.get("vendorId"), -1);
        int productId = parseInt(arguments.get("productId"), -1);
        String deviceName = firstNonEmpty(
                valueOf(arguments.get("deviceName")),
                valueOf(arguments.get("path")),
                valueOf(arguments.get("usbAddress"))
        );
        // Strict mode needs both ids to be positive. A given device name picks among the devices
        // matching the ids.
        boolean strictMode = vendorId > 0 && productId > 0;

        // Devices are checked in the map's iteration order, so with several matches the first one
        // iterated is used.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        UsbDevice matchedDevice = null;
        for (UsbDevice device : deviceList.values()) {
            if (vendorId > 0 && device.getVendorId() != vendorId) {
                continue;
            }
            if (productId > 0 && device.getProductId() != productId) {
                continue;
            }
            // A given name must match exactly. With no ids and no name, the first attached device
            // is taken.
            if (!TextUtils.isEmpty(deviceName)
                    && !TextUtils.equals(deviceName, device.getDeviceName())) {
                continue;
            }
            matchedDevice = device;
            break;
        }

        if (matchedDevice == null && strictMode && !TextUtils.isEmpty(deviceName)) {
            for (UsbDevice device : deviceList.values()) {
                if (vendorId > 0 && device.getVendorId() != vendorId) {
                    continue;
                }
                if (productId > 0 && device.getProductId() != productId) {
                    continue;
                }
                if (TextUtils.equals(deviceName, device.getDeviceName())) {
                    matchedDevice = device;
                    break;
                }
            }
        }

        if (matchedDevice == null) {
            fail(response, -2, "KMAX USB printer not found");
            return null;
        }

        // Permission is only checked, never requested; without it the call fails with -6.
        if (!usbManager.hasPermission(matchedDevice)) {
            fail(response, -6, "USB permission not granted");
            return null;
        }
        return matchedDevice;
    }

    /**
     * True if the device class or any interface class is the USB printer class; composite devices
     * often declare the class only per interface.
     */
    private boolean isPrinterDevice(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
            return true;
        }
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            UsbInterface usbInterface = device.getInterface(index);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-blank product name wins, trimmed. Otherwise the ids are zero-padded hex: vendor 255
     * and product 16 give "USB 00FF:0010".
     */
    private String resolveModel(UsbDevice device, String fallback) {
        String productName = device.getProductName();
        if (!TextUtils.isEmpty(productName)) {
            return productName.trim();
        }
        return String.format(
                Locale.US,
                "%s %04X:%04X",
                fallback,
                device.getVendorId(),
                device.getProductId()
        );
    }

    /**
     * Numbers are truncated, so 3.7 gives 3, while the string "3.7" fails to parse and gives the
     * fallback.
     */
    private int parseInt(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Strings follow Boolean.parseBoolean, so only "true" in any case is true, and "1" is false
     * even though the number 1 is true.
     */
    private boolean parseBool(Object value, boolean fallback) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return fallback;
    }

    /**
     * Returns null when every value is null or empty, which callers then treat as missing.
     */
    private String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Non-null values become their text, so the number 5 becomes "5"; null stays null for the
     * isEmpty checks.
     */
    private String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A null message, as from an exception without one, is stored as an empty string.
     */
    private String fail(ResponseData response, int result, String message) {
        response.setResult(result);
        response.setResponse(message == null ? "" : message);
        return response.getResponseStr();
    }

    /**
     * Close errors are only logged so they cannot replace the response already chosen in a finally
     * block.
     */
    private void closeQuietly(Printer printer) {
        if (printer == null) {
            return;
        }
        try {
            printer.closeOperator();
        } catch (Exception e) {
            Log.w(TAG, "Error while closing printer", e);
        }
    }
}
