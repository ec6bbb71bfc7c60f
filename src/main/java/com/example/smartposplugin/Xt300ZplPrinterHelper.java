/*
 * Prints text or a decoded image on a ZPL printer reached over network, Bluetooth or USB, and
 * drives the printer object only through reflection. Each outcome is reported as the string built
 * by a ResponseData. Each public print call first checks its arguments. Then connect builds the
 * printer from the args map and opens the port: it returns the open printer, or null with the
 * failure already written into the response. The print call wraps its work in start and end, and a
 * finally block always attempts PortClose on the opened printer, whether printing succeeds or
 * throws.
 */
package com.example.smartposplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zpl.ZPLPrinterHelper;

class Xt300ZplPrinterHelper {

    private static final String TAG = "Xt300Zpl";
    /**
     * Used when the "port" key is missing, or when it is a string that does not parse.
     */
    private static final int DEFAULT_NETWORK_PORT = 9100;

    /**
     * Application context taken in the constructor, so the helper does not keep a shorter-lived
     * context such as an Activity alive. It is used to get the printer object and the USB service.
     */
    private final Context appContext;

    public Xt300ZplPrinterHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Rejects a null map or an empty "text" with -1 before any connection, so bad input never
     * opens a port. It then connects, sends start, printText and end in that order, and sets
     * result 0. If connect fails, the response it already filled is returned unchanged.
     */
    public String printText(Map<String, Object> args) {
        ResponseData resp = new ResponseData();
        if (args == null) {
            return fail(resp, -1, "Missing arguments");
        }

        // valueOf keeps a missing value as null, so an absent key and an empty string both fail
        // the isEmpty check. A non-string value such as 42 becomes "42".
        String text = valueOf(args.get("text"));
        if (TextUtils.isEmpty(text)) {
            return fail(resp, -1, "Text is empty");
        }

        Object printer = connect(args, resp);
        if (printer == null) {
            return resp.getResponseStr();
        }

        try {
            // A missing or unparsable "font" falls back to 0. The other printText arguments are
            // fixed literals.
            int font = parseInt(args.get("font"), 0);
            invoke(printer, "start");
            // getMethod needs these exact parameter classes, so font is declared as int.class and
            // passed boxed; Method.invoke unboxes it.
            invoke(printer,
                    "printText",
                    new Class[]{String.class, String.class, int.class, String.class, int.class, String.class},
                    "10", "10", font, "N", 1, text);
            invoke(printer, "end");
            resp.setResult(0);
            resp.setResponse("XT300 ZPL text printed");
        } catch (Exception e) {
            // An exception thrown inside the printer call arrives wrapped by reflection and is
            // reported as -8.
            Log.e(TAG, "Failed to print text", e);
            return fail(resp, -8, e.getMessage());
        } finally {
            // Runs on the success path and on the early return from catch, so the port that
            // connect left open is closed here.
            closeQuietly(printer);
        }
        return resp.getResponseStr();
    }

    /**
     * Prints the image at its native size: the print width and height are set from the bitmap
     * before printBitmap. Input is checked before connecting, but decoding happens only after the
     * port is open. So an undecodable image still opens the connection, then closes it and returns
     * -5.
     */
    public String printImage(Map<String, Object> args) {
        ResponseData resp = new ResponseData();
        if (args == null) {
            return fail(resp, -1, "Missing arguments");
        }

        // Accepts a byte[] or a list of numbers. A list with any non-number element, or an empty
        // list, ends here as "Image data is empty".
        byte[] bytes = extractBytes(args.get("image"));
        if (bytes == null || bytes.length == 0) {
            return fail(resp, -1, "Image data is empty");
        }

        Object printer = connect(args, resp);
        if (printer == null) {
            return resp.getResponseStr();
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                // Returning inside try still runs the finally block, which closes the port.
                return fail(resp, -5, "Failed to decode image");
            }
            invoke(printer, "start");
            invoke(printer, "setPrintWidth", new Class[]{int.class}, bitmap.getWidth());
            invoke(printer, "setPrintHeight", new Class[]{int.class}, bitmap.getHeight());
            invoke(printer, "printBitmap", new Class[]{String.class, String.class, Bitmap.class}, "0", "0", bitmap);
            invoke(printer, "end");
            resp.setResult(0);
            resp.setResponse("XT300 ZPL image printed");
        } catch (Exception e) {
            Log.e(TAG, "Failed to print image", e);
            return fail(resp, -8, e.getMessage());
        } finally {
            // Frees the pixel memory right after use. The null check covers a failed decode, and
            // isRecycled guards against recycling twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            closeQuietly(printer);
        }
        return resp.getResponseStr();
    }

    /**
     * Returns an open printer, or null with the error code already written into resp, so callers
     * return resp unchanged. The type selects either a port string or a UsbDevice for PortOpen.
     * Any nonzero open code closes the printer and yields -4.
     */
    private Object connect(Map<String, Object> args, ResponseData resp) {
        String type = valueOf(args.get("type"));
        if (TextUtils.isEmpty(type)) {
            fail(resp, -1, "Connection type is required");
            return null;
        }
        // Locale.US keeps lower-casing independent of the device locale, so inputs such as "WiFi"
        // or "USB" match the literals below.
        type = type.toLowerCase(Locale.US);

        Object printer;
        try {
            printer = getZplPrinter();
            int code;
            if ("network".equals(type) || "wifi".equals(type)) {
                // host is preferred over ip when both are given; either key alone works.
                String host = firstNonEmpty(valueOf(args.get("host")), valueOf(args.get("ip")));
                if (TextUtils.isEmpty(host)) {
                    fail(resp, -1, "Network host is required");
                    return null;
                }
                // For example, host "printer" with no port key opens "WiFi,printer,9100". A port
                // given as 9101 or "9101" replaces the default.
                int port = parseInt(args.get("port"), DEFAULT_NETWORK_PORT);
                // The cast assumes PortOpen returns an Integer. A null or any other type throws,
                // and the catch below reports it as -3.
                code = (Integer) invoke(printer, "PortOpen", new Class[]{String.class}, "WiFi," + host + "," + port);
            } else if ("bluetooth".equals(type)) {
                String address = firstNonEmpty(valueOf(args.get("address")), valueOf(args.get("bluetoothAddress")));
                if (TextUtils.isEmpty(address)) {
                    fail(resp, -1, "Bluetooth address is required");
                    return null;
                }
                code = (Integer) invoke(printer, "PortOpen", new Class[]{String.class}, "Bluetooth," + address);
            } else if ("usb".equals(type)) {
                // resolveUsbDevice writes its own -2 or -6 error, so a null result is returned
                // without touching resp.
                UsbDevice device = resolveUsbDevice(args, resp);
                if (device == null) {
                    return null;
                }
                code = (Integer) invoke(printer, "PortOpen", new Class[]{UsbDevice.class}, device);
            } else {
                fail(resp, -1, "Unsupported connection type: " + type);
                return null;
            }

            // Any nonzero code is a failure. The port is closed before returning because the
            // caller receives null and has nothing to release.
            if (code != 0) {
                closeQuietly(printer);
                fail(resp, -4,
                        "Unable to connect to XT300 ZPL printer (code " + code + ")");
                return null;
            }
            return printer;
        } catch (Throwable t) {
            Log.e(TAG, "Unable to connect", t);
            fail(resp, -3, t.getMessage());
            return null;
        }
    }

    /**
     * Calls the static getZPL(Context) reflectively with a null receiver. Lookup or invocation
     * failures propagate to connect's catch.
     */
    private Object getZplPrinter() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return ZPLPrinterHelper.class.getMethod("getZPL", Context.class)
                .invoke(null, appContext);
    }

    private Object invoke(Object target, String method) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invoke(target, method, new Class[0]);
    }

    /**
     * Finds a public method, including inherited ones, on the runtime class with exactly these
     * parameter types, and calls it. A missing method throws NoSuchMethodException. Anything the
     * printer method throws arrives wrapped in InvocationTargetException.
     */
    private Object invoke(Object target, String method, Class<?>[] parameterTypes, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method m = target.getClass().getMethod(method, parameterTypes);
        return m.invoke(target, args);
    }

    /**
     * Errors from PortClose are logged and swallowed, so a close failure never replaces the
     * connect or print result already in the response.
     */
    private void closeQuietly(Object printer) {
        if (printer == null) {
            return;
        }
        try {
            invoke(printer, "PortClose");
        } catch (Exception e) {
            Log.w(TAG, "Error while closing printer", e);
        }
    }

    /**
     * Picks the first attached device that passes every given filter, then checks, without
     * requesting, that the app holds permission for it. The vendor and product filters apply only
     * when positive, so the -1 fallback for a missing key disables them. The name filter applies
     * only when non-empty. With no filters, the first device in the map is chosen, and map order
     * is not defined.
     */
    private UsbDevice resolveUsbDevice(Map<String, Object> args, ResponseData resp) {
        UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            fail(resp, -2, "USB manager unavailable");
            return null;
        }
        int targetVid = parseInt(args.get("vendorId"), -1);
        int targetPid = parseInt(args.get("productId"), -1);
        // The keys deviceName, path and usbAddress are tried in that order.
        String targetName = firstNonEmpty(valueOf(args.get("deviceName")), valueOf(args.get("path")), valueOf(args.get("usbAddress")));

        Collection<UsbDevice> devices = manager.getDeviceList().values();
        UsbDevice candidate = null;
        for (UsbDevice device : devices) {
            // Example: with vendorId 1234 and no productId, every device whose vendor id is 1234
            // passes, whatever its product id.
            if (targetVid > 0 && device.getVendorId() != targetVid) {
                continue;
            }
            if (targetPid > 0 && device.getProductId() != targetPid) {
                continue;
            }
            if (!TextUtils.isEmpty(targetName) && !TextUtils.equals(targetName, device.getDeviceName())) {
                continue;
            }
            candidate = device;
            break;
        }

        if (candidate == null) {
            fail(resp, -2, "XT300 USB printer not found");
            return null;
        }
        // Only the chosen candidate is checked; a later matching device is never tried.
        if (!manager.hasPermission(candidate)) {
            fail(resp, -6, "USB permission not granted");
            return null;
        }
        return candidate;
    }

    /**
     * Returns a byte[] as is, and narrows a List of Numbers element by element. Any other value
     * yields null.
     */
    private byte[] extractBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            byte[] out = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (!(item instanceof Number)) {
                    return null;
                }
                // The cast keeps the low 8 bits, so 255 becomes -1 and 256 becomes 0. Unsigned
                // inputs from 0 to 255 therefore map to the same bytes.
                out[i] = (byte) ((Number) item).intValue();
            }
            return out;
        }
        return null;
    }

    /**
     * Stores the code and message and returns the response string, so callers can fail in one
     * line. Codes passed here are: -1 bad argument, -2 USB manager or device missing, -3 exception
     * while connecting, -4 nonzero open code, -5 undecodable image, -6 no USB permission, -8
     * exception while printing. Success is set directly as 0. A null message is stored as an empty
     * string.
     */
    private String fail(ResponseData resp, int code, String message) {
        resp.setResult(code);
        resp.setResponse(message == null ? "" : message);
        return resp.getResponseStr();
    }

    /**
     * Returns null, not an empty string, when every candidate is null or empty.
     */
    private String firstNonEmpty(String... candidates) {
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3. Strings must parse exactly, so "12a" or "
     * 12" give the fallback, as do null and any other type.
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
     * String.valueOf on a null Object would give the text "null", which would pass the emptiness
     * checks, so null is kept as null.
     */
    private String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
