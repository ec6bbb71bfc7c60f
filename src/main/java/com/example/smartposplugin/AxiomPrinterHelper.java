/*
 * Prints an image on a printer reached over the network or USB through the static PrinterInstance
 * API. printImage validates the arguments, and createPrinter picks the transport and registers a
 * main-looper handler that reports connection state. The code then opens the connection, prints
 * the decoded bitmap raster and three line feeds, and always closes the printer afterwards. Each
 * outcome is returned as a ResponseData string with a result code: 0 for success, and -1 to -8 for
 * bad arguments, USB problems, setup errors, connection failure, decode failure, missing
 * permission, interruption or print errors.
 */
package com.example.smartposplugin;

import app.printer.Alignment;
import app.printer.PrinterInstance;

import usb.UsbPort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import support.Responses;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class AxiomPrinterHelper {
    private static final String TAG = "AxiomPrinterHelper";
    /**
     * Upper bound in seconds for the connection wait in printImage.
     */
    private static final int CONNECTION_TIMEOUT_SECONDS = 3;

    /**
     * Keeping the application context means the helper never holds a reference to a caller's
     * Activity.
     */
    private final Context appContext;

    public AxiomPrinterHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * May block the calling thread while the connection is established and the image is printed.
     */
    public String printImage(Map<String, Object> arguments) {
        ResponseData response = new ResponseData();
        if (arguments == null) {
            return Responses.fail(response, -1, "Missing arguments");
        }

        Object imageObject = arguments.get("image");
        byte[] imageBytes = extractBytes(imageObject);
        if (imageBytes == null || imageBytes.length == 0) {
            return Responses.fail(response, -1, "Image data is empty");
        }

        String connection = valueOf(arguments.get("type"));
        if (TextUtils.isEmpty(connection)) {
            return Responses.fail(response, -1, "Connection type is required");
        }
        // Locale.US makes "USB" and "NETWORK" match even under locales with special casing rules,
        // such as the Turkish dotless i.
        connection = connection.toLowerCase(Locale.US);

        // Connection state arrives through the handler; 101 means connected, 102 failed.
        final AtomicInteger connectionState = new AtomicInteger(102);
        final CountDownLatch latch = new CountDownLatch(1);
        // The handler's what value is stored as the state; it runs on the main looper, not on the
        // calling thread.
        Handler stateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                connectionState.set(msg.what);
                latch.countDown();
            }
        };

        try {
            PrinterInstance printer = createPrinter(connection, arguments, response, stateHandler);
            // A null printer means createPrinter has already written the error code and message
            // into response.
            if (printer == null) {
                return response.getResponseStr();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to prepare AXIOM printer", e);
            response.setResult(-3);
            response.setResponse(e.getMessage());
            return response.getResponseStr();
        }

        Bitmap bitmap = null;
        try {
            // The return value of openConnection settles the state and releases the latch
            // directly, so the outcome does not rest only on a handler message. Extra countDown
            // calls on a latch that is already at zero have no effect.
            boolean connected = PrinterInstance.openConnection();
            if (!connected) {
                connectionState.set(102);
                latch.countDown();
            } else if (connectionState.get() != 101) {
                connectionState.set(101);
                latch.countDown();
            }

            // In each branch above the latch is already at zero, so this wait returns at once. The
            // state read next still reflects any handler message that arrived in the meantime.
            latch.await(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (connectionState.get() != 101) {
                response.setResult(-4);
                response.setResponse("Unable to connect to AXIOM printer");
                return response.getResponseStr();
            }

            // The image is decoded only after the connection succeeds, but the finally block still
            // closes the printer if decoding fails.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                response.setResult(-5);
                response.setResponse("Failed to decode image");
                return response.getResponseStr();
            }

            PrinterInstance.printBitmapRaster(bitmap, Alignment.NONE);
            // Three line-feed bytes advance the paper after the raster image.
            byte[] feed = new byte[] { 0x0A, 0x0A, 0x0A };
            PrinterInstance.sendBytes(feed);

            response.setResult(0);
            response.setResponse("AXIOM image printed");
            return response.getResponseStr();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            response.setResult(-7);
            response.setResponse("Printing interrupted");
            return response.getResponseStr();
        } catch (Exception e) {
            Log.e(TAG, "Failed to print image with AXIOM printer", e);
            response.setResult(-8);
            response.setResponse(e.getMessage());
            return response.getResponseStr();
        } finally {
            // Runs on every path once a printer has been created, including connection failures,
            // so the printer is always released and the bitmap's pixel memory freed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                PrinterInstance.closePrinter();
            } catch (Exception e) {
                Log.w(TAG, "Error while closing AXIOM printer", e);
            }
        }
    }

    private PrinterInstance createPrinter(String connection, Map<String, Object> arguments, ResponseData response, Handler handler) {
        if ("network".equals(connection)) {
            String host = valueOf(arguments.get("host"));
            if (TextUtils.isEmpty(host)) {
                response.setResult(-1);
                response.setResponse("Network host is required");
                return null;
            }
            // Falls back to port 9100 when the port is missing or not numeric.
            int port = parseInt(arguments.get("port"), 9100);
            return PrinterInstance.getWifiInstance(host, port, handler);
        } else if ("usb".equals(connection)) {
            UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                response.setResult(-2);
                response.setResponse("USB manager unavailable");
                return null;
            }

            // -1 disables the id filter, because findUsbDevice only compares ids greater than
            // zero.
            int vendorId = parseInt(arguments.get("vendorId"), -1);
            int productId = parseInt(arguments.get("productId"), -1);
            String deviceName = valueOf(arguments.get("deviceName"));

            UsbDevice device = findUsbDevice(usbManager, vendorId, productId, deviceName);
            if (device == null) {
                response.setResult(-2);
                response.setResponse("AXIOM USB printer not found");
                return null;
            }

            if (!usbManager.hasPermission(device)) {
                response.setResult(-6);
                response.setResponse("USB permission not granted");
                return null;
            }
            return PrinterInstance.getUsbInstance(appContext, device, handler);
        } else {
            response.setResult(-1);
            response.setResponse("Unsupported connection type: " + connection);
            return null;
        }
    }

    /**
     * Returns the first attached device that UsbPort.isPrinter accepts and that passes every
     * filter that was supplied. For example, vendorId -1, productId -1 and no name select the
     * first printer in the map's iteration order.
     */
    private UsbDevice findUsbDevice(UsbManager usbManager, int vendorId, int productId, String deviceName) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!UsbPort.isPrinter(device)) {
                continue;
            }
            if (vendorId > 0 && device.getVendorId() != vendorId) {
                continue;
            }
            if (productId > 0 && device.getProductId() != productId) {
                continue;
            }
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.equals(deviceName, device.getDeviceName())) {
                continue;
            }
            return device;
        }
        return null;
    }

    /**
     * A List element is cast to byte and keeps only its low 8 bits, so 255 becomes -1 and 256
     * becomes 0. Any non-Number element returns null. Both null and an empty list end in the
     * "Image data is empty" response.
     */
    private byte[] extractBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            byte[] data = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Object element = list.get(i);
                if (!(element instanceof Number)) {
                    return null;
                }
                data[i] = (byte) ((Number) element).intValue();
            }
            return data;
        }
        return null;
    }

    /**
     * Returns null instead of the text "null", so TextUtils.isEmpty treats a missing argument as
     * empty.
     */
    private String valueOf(Object value) {
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    /**
     * Numbers are truncated, so 9100.7 gives 9100. Strings that Integer.parseInt rejects, such as
     * "abc" or " 9100" with a leading space, fall back to the default.
     */
    private int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }
}
