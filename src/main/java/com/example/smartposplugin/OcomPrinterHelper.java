/*
 * Finds and drives a USB receipt printer by listing attached devices and streaming print jobs to
 * them. For each job it picks a device from the caller's arguments and checks it against a fixed
 * vendor/product table and the platform USB permission. It then claims the first interface with a
 * bulk OUT endpoint and writes bytes in chunks. Text becomes a reset command, the encoded text and
 * three line feeds. Images are decoded, scaled and padded to the raster width, thresholded to
 * black and white, and sent one GS v 0 row at a time. Each print call opens and closes its own
 * connection and returns a response string with result 0 on success or a negative code.
 */
package com.example.smartposplugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import support.Responses;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OcomPrinterHelper {
    private static final String BRAND = "OCOM-M1106";
    /**
     * Exact vendor ID and product ID pairs accepted for printing; a device matches only when both
     * values equal the same row. The listing still reports other devices but marks them
     * incompatible, and both send paths refuse them.
     */
    private static final int[][] SUPPORTED_DEVICE_IDS = new int[][]{
            {7358, 3},
            {7344, 3},
            {1155, 22336},
            {1171, 34656},
            {1046, 20497},
            {1046, 43707}
    };
    private static final String USB_PERMISSION_ACTION = "com.example.smartposplugin.OCOM_USB_PERMISSION";
    /**
     * Applies to each bulkTransfer chunk separately, so a large payload can take longer than this
     * in total.
     */
    private static final int USB_TIMEOUT_MS = 5000;
    /**
     * Raster width in pixels used when maxWidth is absent or unparsable, and also when it is zero
     * or negative; printed images are scaled or padded to exactly the chosen width.
     */
    private static final int DEFAULT_MAX_WIDTH = 384;

    private final Context appContext;
    /**
     * Created once and reused for every permission request; the broadcast is limited to this app's
     * package and carries the custom action above.
     */
    private final PendingIntent usbPermissionIntent;

    /**
     * Keeps the application context rather than the one passed in, so holding the helper does not
     * keep that context alive.
     */
    public OcomPrinterHelper(Context context) {
        this.appContext = context.getApplicationContext();
        Intent intent = new Intent(USB_PERMISSION_ACTION);
        intent.setPackage(appContext.getPackageName());
        this.usbPermissionIntent = PendingIntent.getBroadcast(
                appContext,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True when the device declares the standard USB printer class, either at device level or on
     * any interface; null gives false. Used only as an informational flag in the listing.
     */
    private boolean isPrinterClassDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one map per attached USB device, not only supported ones. The path value is the
     * device name that findUsbDevice accepts back under the path key. Model falls back to the
     * brand constant for supported devices and to USB otherwise, while brand is set to the
     * constant for every entry. An unavailable USB service gives an empty list.
     */
    public List<Map<String, Object>> listUsbPrinters() {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> devices = new ArrayList<>();
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            boolean compatible = isSupportedDevice(device);
            boolean printerClass = isPrinterClassDevice(device);

            HashMap<String, Object> map = new HashMap<>();
            map.put("path", device.getDeviceName());
            map.put("vendorId", device.getVendorId());
            map.put("productId", device.getProductId());
            map.put("model", resolveModel(device, compatible ? BRAND : "USB"));
            map.put("brand", BRAND);
            map.put("compatible", compatible);
            map.put("printerClass", printerClass);
            devices.add(map);
        }

        return devices;
    }

    /**
     * Text is trimmed first, so whitespace-only text counts as empty and fails with -1 before any
     * USB work.
     */
    public String printText(Map<String, Object> args) {
        ResponseData resp = new ResponseData();
        if (args == null) {
            return Responses.fail(resp, -1, "Missing arguments");
        }

        String text = valueOf(args.get("text"));
        if (TextUtils.isEmpty(text)) {
            return Responses.fail(resp, -1, "Text is empty");
        }

        byte[] payload = buildTextPayload(text);
        return sendToPrinter(args, payload, resp, "OCOM text printed");
    }

    /**
     * Image bytes must arrive as a raw byte array under the image key. Decoding failures give -5,
     * and any throwable, including running out of memory while scaling, becomes -98 with its
     * message.
     */
    public String printImage(Map<String, Object> args) {
        ResponseData resp = new ResponseData();
        try {
            if (args == null) {
                resp.setResult(-1);
                resp.setResponse("Missing arguments");
                return resp.getResponseStr();
            }

            byte[] imageBytes = extractBytes(args.get("image"));
            if (imageBytes == null || imageBytes.length == 0) {
                resp.setResult(-1);
                resp.setResponse("Image data is empty");
                return resp.getResponseStr();
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                resp.setResult(-5);
                resp.setResponse("Failed to decode image");
                return resp.getResponseStr();
            }

            int maxWidth = parseInt(args.get("maxWidth"), DEFAULT_MAX_WIDTH);
            // normalizeBitmapForRaster always returns a new bitmap, so after sending, both the
            // decoded bitmap and the normalized one are recycled here, whether the send returned
            // or threw.
            Bitmap normalized = normalizeBitmapForRaster(bitmap, maxWidth);
            try {
                return sendImageToPrinter(args, normalized, resp, "OCOM image printed");
            } finally {
                if (normalized != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!normalized.isRecycled()) {
                    normalized.recycle();
                }
            }
        } catch (Throwable error) {
            resp.setResult(-98);
            resp.setResponse("OCOM image print failed: " + error.getMessage());
            return resp.getResponseStr();
        }
    }

    /**
     * Runs the shared connection sequence for a prebuilt payload: device lookup, supported check,
     * permission, open, interface, claim, endpoint, then one writeFully. Codes: -2 for no service
     * or no device, -3 unsupported, -6 permission or open failure, -10 no bulk OUT endpoint, -11
     * claim refused, -12 write returned zero or less.
     */
    private String sendToPrinter(
            Map<String, Object> args,
            byte[] payload,
            ResponseData resp,
            String successMessage) {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return Responses.fail(resp, -2, "USB manager unavailable");
        }

        UsbDevice device = findUsbDevice(usbManager, args);
        if (device == null) {
            return Responses.fail(resp, -2, "OCOM USB printer not found");
        }

        if (!isSupportedDevice(device)) {
            return Responses.fail(resp, -3, "Unsupported OCOM USB device");
        }

        // requestPermission only starts the system prompt and returns at once, so this job fails
        // with -6 and must be retried after access is granted; nothing is queued.
        if (!usbManager.hasPermission(device)) {
            usbManager.requestPermission(device, usbPermissionIntent);
            return Responses.fail(resp, -6, "USB permission not granted");
        }

        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return Responses.fail(resp, -6, "Unable to open OCOM USB printer");
        }

        UsbInterface usbInterface = null;
        try {
            usbInterface = findUsbInterface(device);
            if (usbInterface == null) {
                resp.setResult(-10);
                resp.setResponse("USB endpoint missing");
                return resp.getResponseStr();
            }

            // Claiming with force set detaches any kernel driver bound to the interface, so the
            // bulk writes reach the device directly.
            if (!connection.claimInterface(usbInterface, true)) {
                resp.setResult(-11);
                resp.setResponse("Unable to claim OCOM USB interface");
                return resp.getResponseStr();
            }

            UsbEndpoint outEndpoint = findBulkOutEndpoint(usbInterface);
            if (outEndpoint == null) {
                resp.setResult(-10);
                resp.setResponse("USB endpoint missing");
                return resp.getResponseStr();
            }

            int transferred = writeFully(connection, outEndpoint, payload);
            if (transferred <= 0) {
                resp.setResult(-12);
                resp.setResponse("Failed to write data to OCOM printer");
                return resp.getResponseStr();
            }

            resp.setResult(0);
            resp.setResponse(successMessage);
            return resp.getResponseStr();
        } finally {
            if (usbInterface != null) {
                try {
                    connection.releaseInterface(usbInterface);
                } catch (Exception ignore) {
                }
            }
            connection.close();
        }
    }

    /**
     * Same sequence and result codes as sendToPrinter, but the body is written row by row from the
     * bitmap instead of as one payload.
     */
    private String sendImageToPrinter(
            Map<String, Object> args,
            Bitmap bitmap,
            ResponseData resp,
            String successMessage) {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return Responses.fail(resp, -2, "USB manager unavailable");
        }

        UsbDevice device = findUsbDevice(usbManager, args);
        if (device == null) {
            return Responses.fail(resp, -2, "OCOM USB printer not found");
        }

        if (!isSupportedDevice(device)) {
            return Responses.fail(resp, -3, "Unsupported OCOM USB device");
        }

        if (!usbManager.hasPermission(device)) {
            usbManager.requestPermission(device, usbPermissionIntent);
            return Responses.fail(resp, -6, "USB permission not granted");
        }

        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return Responses.fail(resp, -6, "Unable to open OCOM USB printer");
        }

        UsbInterface usbInterface = null;
        try {
            usbInterface = findUsbInterface(device);
            if (usbInterface == null) {
                resp.setResult(-10);
                resp.setResponse("USB endpoint missing");
                return resp.getResponseStr();
            }

            if (!connection.claimInterface(usbInterface, true)) {
                resp.setResult(-11);
                resp.setResponse("Unable to claim OCOM USB interface");
                return resp.getResponseStr();
            }

            UsbEndpoint outEndpoint = findBulkOutEndpoint(usbInterface);
            if (outEndpoint == null) {
                resp.setResult(-10);
                resp.setResponse("USB endpoint missing");
                return resp.getResponseStr();
            }

            int transferred = writeImageLineByLine(connection, outEndpoint, bitmap);
            if (transferred <= 0) {
                resp.setResult(-12);
                resp.setResponse("Failed to write data to OCOM printer");
                return resp.getResponseStr();
            }

            resp.setResult(0);
            resp.setResponse(successMessage);
            return resp.getResponseStr();
        } finally {
            if (usbInterface != null) {
                try {
                    connection.releaseInterface(usbInterface);
                } catch (Exception ignore) {
                }
            }
            connection.close();
        }
    }

    /**
     * Thresholds the bitmap, then sends each pixel row as its own GS v 0 command one dot high,
     * followed by three line feeds. Returns the total bytes written, or the first zero or negative
     * transfer result, in which case earlier rows have already been sent.
     */
    private int writeImageLineByLine(
            UsbDeviceConnection connection,
            UsbEndpoint endpoint,
            Bitmap sourceBitmap) {
        Bitmap monochrome = toMonochrome(sourceBitmap);
        try {
            int widthPx = monochrome.getWidth();
            int heightPx = monochrome.getHeight();
            // Rounds up to whole bytes: a 384-pixel row needs 48 bytes, making a 56-byte buffer
            // with the 8-byte header; a 100-pixel row needs 13 bytes, and the last 4 bits stay
            // zero as white padding.
            int bytesPerRow = (widthPx + 7) / 8;
            byte[] lineBuffer = new byte[bytesPerRow + 8];

            // GS v 0 raster header for a single row of bytesPerRow bytes
            lineBuffer[0] = 0x1D;
            lineBuffer[1] = 0x76;
            lineBuffer[2] = 0x30;
            lineBuffer[3] = 0x00;
            // Row width in bytes as low then high byte, followed by a height of one row as low
            // then high byte.
            lineBuffer[4] = (byte) (bytesPerRow & 0xFF);
            lineBuffer[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
            lineBuffer[6] = 0x01;
            lineBuffer[7] = 0x00;

            int totalTransferred = 0;
            // The header is written once; only bytes from offset 8 are overwritten on each pass,
            // so every row reuses the same buffer.
            for (int y = 0; y < heightPx; y++) {
                int offset = 8;
                for (int x = 0; x < bytesPerRow; x++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int pixelX = x * 8 + bit;
                        if (pixelX < widthPx) {
                            int pixel = monochrome.getPixel(pixelX, y);
                            // After toMonochrome every pixel is pure black or white, so a zero red
                            // channel means black. Pixel x*8+bit sets mask 0x80 shifted right by
                            // bit, so the leftmost pixel is the most significant bit.
                            if (Color.red(pixel) == 0) {
                                b |= (0x80 >> bit);
                            }
                        }
                    }
                    lineBuffer[offset++] = (byte) b;
                }

                int written = writeFully(connection, endpoint, lineBuffer);
                if (written <= 0) {
                    return written;
                }
                totalTransferred += written;
            }

            // Three line feeds advance the paper past the last raster row.
            int feedWritten = writeFully(connection, endpoint, new byte[]{'\n', '\n', '\n'});
            if (feedWritten <= 0) {
                return feedWritten;
            }
            totalTransferred += feedWritten;
            return totalTransferred;
        } finally {
            // toMonochrome returns a copy, so only that copy is recycled here and the caller keeps
            // ownership of the bitmap it passed in.
            if (!monochrome.isRecycled()) {
                monochrome.recycle();
            }
        }
    }

    /**
     * Falls back to UTF-8 if the GBK charset cannot be loaded; characters the chosen charset
     * cannot encode are replaced by its replacement bytes during getBytes.
     */
    private byte[] buildTextPayload(String text) {
        Charset charset;
        try {
            charset = Charset.forName("GBK");
        } catch (Exception ignore) {
            charset = StandardCharsets.UTF_8;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC @ resets the printer before the text
        out.write(0x1B);
        out.write(0x40);

        byte[] textBytes = text.getBytes(charset);
        out.write(textBytes, 0, textBytes.length);
        out.write('\n');
        out.write('\n');
        out.write('\n');
        return out.toByteArray();
    }

    /**
     * Only an actual byte array is accepted; any other type, such as a list or an encoded string,
     * gives null and the caller reports empty image data.
     */
    private byte[] extractBytes(Object arg) {
        if (arg instanceof byte[]) {
            return (byte[]) arg;
        }
        return null;
    }

    /**
     * Returns the first supported device that passes the filters, in the platform map's iteration
     * order. vendorId and productId filter only when positive; if both are positive the first
     * match wins and any name is ignored. Otherwise the first non-empty trimmed value of
     * deviceName, path or usbAddress must equal the device name, and with no name the first
     * supported device wins. Example: productId 3 alone with no name returns the first supported
     * device whose product ID is 3.
     */
    private UsbDevice findUsbDevice(UsbManager usbManager, Map<String, Object> args) {
        int vendorId = parseInt(args.get("vendorId"), -1);
        int productId = parseInt(args.get("productId"), -1);
        String deviceName = firstNonEmpty(valueOf(args.get("deviceName")), valueOf(args.get("path")), valueOf(args.get("usbAddress")));
        boolean hasExplicitVidPid = vendorId > 0 && productId > 0;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (!isSupportedDevice(device)) {
                continue;
            }
            if (vendorId > 0 && device.getVendorId() != vendorId) {
                continue;
            }
            if (productId > 0 && device.getProductId() != productId) {
                continue;
            }
            if (hasExplicitVidPid) {
                return device;
            }
            if (TextUtils.isEmpty(deviceName) || TextUtils.equals(deviceName, device.getDeviceName())) {
                return device;
            }
        }
        if (hasExplicitVidPid && !TextUtils.isEmpty(deviceName)) {
            for (UsbDevice device : deviceList.values()) {
                if (!isSupportedDevice(device)) {
                    continue;
                }
                if (vendorId > 0 && device.getVendorId() != vendorId) {
                    continue;
                }
                if (productId > 0 && device.getProductId() != productId) {
                    continue;
                }
                if (TextUtils.equals(deviceName, device.getDeviceName())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * A null device is treated as unsupported.
     */
    private boolean isSupportedDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int[] id : SUPPORTED_DEVICE_IDS) {
            if (device.getVendorId() == id[0] && device.getProductId() == id[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the first interface that has any bulk OUT endpoint; callers then search that
     * interface again to get the endpoint itself.
     */
    private UsbInterface findUsbInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (findBulkOutEndpoint(usbInterface) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private UsbEndpoint findBulkOutEndpoint(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Scales down, keeping aspect ratio, only when wider than the target, then draws onto a new
     * white ARGB_8888 bitmap exactly targetWidth wide, so narrower images are padded with white on
     * the right. Example: 800x600 at width 384 gives ratio 0.48 and 384x288; a 200x50 image
     * becomes 384x50 with its pixels in the left 200 columns.
     */
    private Bitmap normalizeBitmapForRaster(Bitmap sourceBitmap, int maxWidth) {
        int targetWidth = maxWidth <= 0 ? DEFAULT_MAX_WIDTH : maxWidth;

        Bitmap resized = sourceBitmap;
        if (sourceBitmap.getWidth() > targetWidth) {
            float ratio = targetWidth / (float) sourceBitmap.getWidth();
            // At least one row, so a very wide, thin image cannot round to zero height.
            int targetHeight = Math.max(1, Math.round(sourceBitmap.getHeight() * ratio));
            resized = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
        }

        Bitmap rasterBitmap = Bitmap.createBitmap(
                targetWidth,
                Math.max(1, resized.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rasterBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(resized, 0, 0, null);

        // Only the intermediate scaled copy is recycled; the source stays with the caller.
        if (resized != sourceBitmap && !resized.isRecycled()) {
            resized.recycle();
        }
        return rasterBitmap;
    }

    /**
     * Works on a new mutable ARGB_8888 bitmap rather than the source, and maps each pixel to pure
     * black or white.
     */
    private Bitmap toMonochrome(Bitmap source) {
        Bitmap bitmap = source.getConfig() == Bitmap.Config.ARGB_8888
                ? source.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != source) {
            new Canvas(bitmap).drawBitmap(source, new Matrix(), null);
        }
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // Gray uses integer weights of 30, 59 and 11 percent; a pixel turns black only
                // when alpha is above 10 and gray is below 180. Example: pure red gives gray 76
                // and becomes black, while any pixel with alpha 10 or less becomes white.
                boolean dark = alpha > 10 && gray < 180;
                bitmap.setPixel(x, y, dark ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Sends the payload in chunks of at most 4096 bytes, advancing by the count bulkTransfer
     * reports, so a short transfer resumes where it stopped. Returns the payload length, or the
     * first zero or negative result. Example: 10000 bytes go as 4096, 4096 and 1808 when each
     * transfer completes. An empty payload returns 0, which callers treat as a failed write.
     */
    private int writeFully(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] payload) {
        int offset = 0;
        while (offset < payload.length) {
            int chunkSize = Math.min(payload.length - offset, 4096);
            byte[] chunk = new byte[chunkSize];
            System.arraycopy(payload, offset, chunk, 0, chunkSize);
            int transferred = connection.bulkTransfer(endpoint, chunk, chunk.length, USB_TIMEOUT_MS);
            if (transferred <= 0) {
                return transferred;
            }
            offset += transferred;
        }
        return offset;
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3. Strings are parsed without trimming, so "
     * 384" or "384.0" give the fallback, as do null and any other type.
     */
    private int parseInt(Object arg, int fallback) {
        if (arg instanceof Number) {
            return ((Number) arg).intValue();
        }
        if (arg instanceof String) {
            try {
                return Integer.parseInt((String) arg);
            } catch (NumberFormatException ignore) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Null stays null; anything else goes through toString and is trimmed, so numeric arguments
     * also work as names.
     */
    private String valueOf(Object arg) {
        if (arg == null) {
            return null;
        }
        return arg.toString().trim();
    }

    /**
     * Returns null when every value is null or empty.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Joins the trimmed manufacturer, or defaultBrand when it is missing, with the trimmed product
     * name. Example: no manufacturer and product name P1 gives defaultBrand, a space, then P1;
     * with neither name the result is defaultBrand alone.
     */
    private String resolveModel(UsbDevice device, String defaultBrand) {
        String productName = device.getProductName();
        String manufacturer = device.getManufacturerName();
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(manufacturer)) {
            builder.append(manufacturer.trim());
        } else {
            builder.append(defaultBrand);
        }
        if (!TextUtils.isEmpty(productName)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(productName.trim());
        }
        if (builder.length() == 0) {
            builder.append(String.format(Locale.US, "%s %04X:%04X", defaultBrand,
                    device.getVendorId(), device.getProductId()));
        }
        return builder.toString().trim();
    }
}
