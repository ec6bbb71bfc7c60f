/*
 * Keeps one process-wide binding to the Sunmi printer service and turns plugin calls into printer
 * and customer-display commands. init binds the service through an intent. The connection callback
 * stores the service handle and sends the display start-up commands; disconnection or release
 * clears the handle. Each print and display method first checks that a service is held, and
 * returns -1 when it is not or when a remote call fails, 0 otherwise. printReceipt builds a
 * receipt from a map of store details, an items list and a total. printRaw and the start of
 * printReceipt write binder transactions directly through the proxy's remote binder.
 */
package com.example.smartposplugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerLcdCallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.sunmi.peripheral.printer.SunmiPrinterServiceProxy;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Thin wrapper around the Sunmi printer service.
 */
class SunmiPrinterDelegate {

    /**
     * Single shared instance, so its service handle and bound context are shared by every caller
     * of getInstance.
     */
    private static final SunmiPrinterDelegate INSTANCE = new SunmiPrinterDelegate();

    /**
     * Groups thousands and prints no decimals, using the default locale's separator; for example
     * 1234567 becomes 1,234,567 under an English locale.
     */
    private final DecimalFormat currencyFormatter = new DecimalFormat("#,###");

    /**
     * Receives binding events from init's bindService. On connect it stores the service handle, so
     * the public methods stop returning -1, and starts the display. On disconnect it clears the
     * handle, so later calls fail fast with -1.
     */
    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            SunmiPrinterDelegate.this.service = service;
            initializeLcd();
        }

        @Override
        public void onDisconnected() {
            SunmiPrinterDelegate.this.service = null;
        }
    };

    /**
     * Passed to every display call. The instance initializer registers it as a local binder under
     * the display-callback descriptor so the service can call it back. Its result is ignored, so
     * showLcd reports 0 as soon as the request is sent.
     */
    private final InnerLcdCallback lcdCallback = new InnerLcdCallback() {
        {
            attachInterface(this, "woyou.aidlservice.jiuiv5.ILcdCallback");
        }

        @Override
        public void onRunResult(boolean isSuccess) {
            // No-op.
        }
    };

    /**
     * Non-null means init has already bound the service; release needs it to unbind.
     */
    private Context boundContext;

    /**
     * Null until onConnected runs, and null again after a disconnect or release.
     */
    private SunmiPrinterService service;

    private SunmiPrinterDelegate() {
    }

    /**
     * Converts the amount to a whole number before formatting. Numbers are truncated by longValue,
     * so 12.9 becomes 12. Other objects are parsed as a long, and text that does not parse, such
     * as "12.5" or "abc", becomes 0, so the receipt shows 0 instead of failing.
     */
    private String formatCurrency(Object amount) {
        if (amount == null) {
            return "0";
        }
        long value;
        if (amount instanceof Number) {
            value = ((Number) amount).longValue();
        } else {
            try {
                value = Long.parseLong(amount.toString());
            } catch (NumberFormatException ex) {
                value = 0;
            }
        }
        return currencyFormatter.format(value);
    }

    /**
     * Whole-valued numbers lose the decimal point, so 2.0 prints as "2" while 1.5 stays "1.5".
     * Non-numbers print as their toString.
     */
    private String formatQty(Object qty) {
        if (qty == null) {
            return "0";
        }
        if (qty instanceof Number) {
            double dbl = ((Number) qty).doubleValue();
            long asLong = (long) dbl;
            if (dbl == (double) asLong) {
                return String.valueOf(asLong);
            }
            return String.valueOf(dbl);
        }
        return qty.toString();
    }

    public static SunmiPrinterDelegate getInstance() {
        return INSTANCE;
    }

    /**
     * Called only from onConnected. A remote failure is logged and swallowed, so the connection
     * still counts as established.
     */
    private void initializeLcd() {
        if (service == null) {
            return;
        }
        try {
            service.sendLCDCommand(1);
            service.sendLCDCommand(2);
            service.sendLCDCommand(4);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Prints the lines below the store name and skips any field that is missing or empty. The date
     * line appears if either date or time is present, so a missing half leaves a blank slot.
     * Remote errors propagate to printReceipt's catch.
     */
    private void printInfo(Map<String, Object> map) throws RemoteException {
        String storeAddress = safeLine(map.get("storeAddress"));
        String storePhone = safeLine(map.get("storePhone"));
        String cashierName = safeLine(map.get("cashierName"));
        String registerName = safeLine(map.get("registerName"));
        String invoiceNumber = safeLine(map.get("invoiceNumber"));
        String date = safeLine(map.get("date"));
        String time = safeLine(map.get("time"));

        if (!storeAddress.isEmpty()) {
            service.printText(storeAddress + "\n");
        }
        if (!storePhone.isEmpty()) {
            service.printText("تلفن: " + storePhone + "\n");
        }
        if (!registerName.isEmpty()) {
            service.printText("صندوق: " + registerName + "\n");
        }
        if (!cashierName.isEmpty()) {
            service.printText("صندوقدار: " + cashierName + "\n");
        }
        if (!invoiceNumber.isEmpty()) {
            service.printText("شماره فاکتور: " + invoiceNumber + "\n");
        }
        if (!date.isEmpty() || !time.isEmpty()) {
            service.printText("تاریخ: " + date + "  " + time + "\n");
        }
    }

    /**
     * Turns null into an empty string, so the emptiness checks and concatenations never see null.
     */
    private String safeLine(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * Cuts the string to at most max characters; for example, a 30-character description with max
     * 12 keeps its first 12.
     */
    private String shorten(String value, int max) {
        if (value == null) {
            return "";
        }
        if (value.length() <= max) {
            return value;
        }
        return value.substring(0, max);
    }

    /**
     * Binds only once per init/release cycle: a second call or a null context returns without
     * doing anything. Binding goes through the application context, not the caller's. The service
     * becomes usable only later, when onConnected fires.
     */
    public void init(Context context) {
        if (boundContext != null || context == null) {
            return;
        }
        boundContext = context;
        try {
            InnerPrinterCallback callback = innerPrinterCallback;
            if (callback == null) {
                throw new InnerPrinterException("parameter must be not null!");
            }
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            context.getApplicationContext().bindService(intent, callback, Context.BIND_AUTO_CREATE);
        } catch (InnerPrinterException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Case-insensitive check of the manufacturer string. Locale.ROOT keeps the lower-casing
     * independent of the device language.
     */
    public boolean isSunmiDevice() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase(Locale.ROOT).contains("sunmi");
    }

    /**
     * Returns -1 when there is no service, the data is null, or BitmapFactory cannot decode the
     * bytes. Otherwise it sends the bitmap, then calls K, then reports 0.
     */
    public int printBitmap(byte[] data) {
        if (service == null || data == null) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return -1;
        }
        try {
            service.printBitmap(bitmap);
            service.K();
            return 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends the bytes with a hand-built binder call rather than a typed service method. The
     * request must begin with the service's interface token, and readException rethrows any error
     * the service wrote into the reply. The finally block recycles both parcels even when transact
     * throws.
     */
    public int printRaw(byte[] data) {
        if (service == null || data == null) {
            return -1;
        }
        try {
            SunmiPrinterServiceProxy proxy = (SunmiPrinterServiceProxy) service;
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Transaction 11 carries the raw bytes and an empty callback.
                request.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                request.writeByteArray(data);
                request.writeStrongBinder(null);
                proxy.remote.transact(11, request, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                request.recycle();
            }
            return 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }

    /**
     * Expects a non-null map. The layout runs in this order: centred store name, left-aligned info
     * lines, a dashed rule, a four-column header, one row per item, another rule, then the total
     * and the closing line.
     */
    public int printReceipt(Map<String, Object> map) {
        if (service == null) {
            return -1;
        }
        try {
            SunmiPrinterServiceProxy proxy = (SunmiPrinterServiceProxy) service;
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Transaction 4 takes only an empty callback.
                request.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                request.writeStrongBinder(null);
                proxy.remote.transact(4, request, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                request.recycle();
            }
            service.setAlignment(1);
            service.printText(safeLine(map.get("storeName")) + "\n");
            service.setAlignment(0);
            printInfo(map);
            service.printText("--------------------------------\n");

            String[] header = {"شرح", "تعداد", "قیمت", "جمع"};
            // Relative column weights for description, quantity, price and total. The item rows
            // reuse the same arrays so they line up with the header. The description's alignment
            // differs from the three numeric columns.
            int[] widths = {5, 2, 2, 3};
            int[] aligns = {0, 2, 2, 2};
            service.printColumnsString(header, widths, aligns);

            // A missing or non-list items value prints the header with no rows. Each element of a
            // list is expected to be a map.
            List<?> itemsValue = (map.get("items") instanceof List)
                    ? (List<?>) map.get("items")
                    : null;
            if (itemsValue != null && !itemsValue.isEmpty()) {
                for (Object element : itemsValue) {
                    Map<?, ?> item = (Map<?, ?>) element;
                    // Descriptions are cut to 12 characters to keep them within the narrow first
                    // column.
                    String desc = shorten(safeLine(item.get("desc")), 12);
                    String qty = formatQty(item.get("qty"));
                    String price = formatCurrency(item.get("price"));
                    String total = formatCurrency(item.get("total"));
                    String[] row = {desc, qty, price, total};
                    service.printColumnsString(row, widths, aligns);
                }
            }

            service.printText("--------------------------------\n");
            service.setAlignment(1);
            service.q0(1);
            // The total goes through formatCurrency, so a missing or non-numeric total prints as
            // 0.
            service.l0("جمع کل: " + formatCurrency(map.get("total")) + " ریال\n");
            service.q0(2);
            service.printText("ممنون از خرید شما\n");
            service.h();
            return 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps service state 1 to 0, matching the other methods' success code. Any other state code is
     * passed through unchanged, and -1 means no service or a remote failure.
     */
    public int printerStatus() {
        if (service == null) {
            return -1;
        }
        try {
            int status = service.updatePrinterState();
            if (status == 1) {
                return 0;
            }
            return status;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }

    /**
     * Unbinds through the same application context and callback that init used. The finally block
     * clears both fields whatever happens, so init can bind again and the print methods return -1
     * until a new connection arrives.
     */
    public void release() {
        if (boundContext == null) {
            return;
        }
        try {
            Context context = boundContext;
            InnerPrinterCallback callback = innerPrinterCallback;
            if (context == null || callback == null) {
                throw new InnerPrinterException("parameter must be not null!");
            }
            context.getApplicationContext().unbindService(callback);
        } catch (InnerPrinterException exception) {
            exception.printStackTrace();
        } finally {
            boundContext = null;
            service = null;
        }
    }

    /**
     * Sends at most the first three lines, each cut to 24 characters and given the same size value
     * 2; further lines are dropped.
     */
    public int showLcd(List<String> lines) {
        if (service == null || lines == null || lines.isEmpty()) {
            return -1;
        }
        try {
            int size = Math.min(lines.size(), 3);
            String[] array = new String[size];
            int[] sizes = new int[size];
            for (int i = 0; i < size; i++) {
                array[i] = shorten(safeLine(lines.get(i)), 24);
                sizes[i] = 2;
            }
            service.sendLCDMultiString(array, sizes, lcdCallback);
            return 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike printBitmap, takes an already decoded Bitmap and sends it as is.
     */
    public int showLcd(Bitmap bitmap) {
        if (service == null || bitmap == null) {
            return -1;
        }
        try {
            service.sendLCDBitmap(bitmap, lcdCallback);
            return 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return -1;
        }
    }
}
