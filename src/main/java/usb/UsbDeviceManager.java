/*
 * Keeps one USB link to a printer-class device and sends bytes to it over a bulk OUT endpoint.
 * findDevice picks an attached device, then either requests permission through a broadcast
 * PendingIntent or calls connectDevice. connectDevice claims an interface, records its bulk
 * endpoints and sets connected. The connection, interface, endpoint fields and connected flag are
 * shared state: connectDevice fills them, close clears them, and write, send and bulkWrite
 * transfer only when the connection and both endpoints are set. getInstance builds one shared
 * instance from the context held in AppState.
 */
package usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.dispatch.Printer;

import core.AppState;

import receiver.UsbBroadcastReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class UsbDeviceManager {
    static {
        new Vector<>();
    }
    /**
     * IDs of the device last connected successfully; set only in connectDevice and shared across
     * instances.
     */
    public static volatile int productId;
    public static UsbDeviceManager instance;
    public static volatile int vendorId;
    public final Context context;
    public UsbDeviceConnection connection;
    public byte[] buffer;
    /**
     * Set only after connectDevice finds both bulk endpoints. It is cleared by close, by a failed
     * send or bulkWrite, and by findDevice in some cases. findDevice does nothing while it is
     * true.
     */
    public boolean connected = false;
    public UsbInterface usbInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbManager usbManager;
    /**
     * Lets connectDevice run findDevice again after a failed interface claim. It is cleared before
     * that call and never set back in this class, so the retry happens at most once per instance.
     */
    public boolean retryEnabled = true;
    public PendingIntent permissionIntent;
    public boolean ready;
    /**
     * Built with this manager and registered in the constructor for the permission, attach and
     * detach actions.
     */
    public final UsbBroadcastReceiver permissionReceiver = new UsbBroadcastReceiver(this, 1);
    public UsbDeviceManager(Context context) {
        this.buffer = new byte[4096];
        this.context = context;
        // UsbManager comes from the given context, while the PendingIntent and receiver
        // registration below use the context held in AppState.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        try {
            // From API S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
            // there. Request code 0 and the same action make the later getBroadcast calls return
            // or update this same PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            }
            IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
            intentFilter.addAction("com.android.example.USB_PERMISSION");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            AppState.holder.context.registerReceiver(permissionReceiver, intentFilter);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * The unlocked test skips the lock once an instance exists; the second test inside the lock
     * stops two threads that both passed the first test from each creating one.
     */
    public static UsbDeviceManager getInstance() {
        if (instance == null) {
            synchronized (UsbDeviceManager.class) {
                if (instance == null) {
                    instance = new UsbDeviceManager(AppState.holder.context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends all of bs in one transfer with a 5000 ms timeout and returns bulkTransfer's count,
     * which is negative on failure. An exception returns 0. A missing connection or endpoint
     * returns -1 without touching connected, unlike send.
     */
    public final synchronized int write(byte[] bs) {
        int bytesWritten = 0;
        this.buffer = new byte[4096];
        if (connection != null && inEndpoint != null && outEndpoint != null) {
            try {
                bytesWritten = connection.bulkTransfer(outEndpoint, bs, bs.length, 5000);
                if (bytesWritten > 0) {
                    Arrays.toString(Arrays.copyOf(bs, bytesWritten));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytesWritten;
        }

        return -1;
    }


    /**
     * length is the number of bytes of bs to send, counted from index 0. A missing connection or
     * endpoint returns -1 and clears connected. An empty array returns -1 and leaves connected as
     * it is.
     */
    public final int send(int length, byte[] bs) {
        // The empty-array check runs only after the connection check, so with no connection even
        // an empty array clears connected.
        if (connection != null && inEndpoint != null && outEndpoint != null) {
            if (bs.length <= 0) {
                return -1;
            }

            return bulkWrite(length, bs);
        }

        connected = false;
        return -1;
    }

    /**
     * Can be called repeatedly: release and close run only when both connection and interface
     * exist, and the fields are cleared every time, so the next connect starts with no leftover
     * endpoints.
     */
    public final void close() {
        if (connection != null && usbInterface != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }

        connected = false;
        usbInterface = null;
        connection = null;
        inEndpoint = null;
        outEndpoint = null;
    }

    public final void connectDevice(UsbDevice device) {

        try {
            // Without permission nothing is opened; the answer comes back as a broadcast with the
            // permission action, and this call returns without connecting.
            if (!usbManager.hasPermission(device)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
                }
                usbManager.requestPermission(device, permissionIntent);

            } else {

                UsbInterface intf = null;
                // Stops at the first printer-class interface. If none matches, intf is left at the
                // last interface, so a device with two non-printer interfaces uses the second.
                // Only a device with no interfaces leaves intf null.
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    intf = device.getInterface(i);
                    if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        break;
                    }
                }
                if (intf != null) {
                    usbInterface = intf;
                    connection = usbManager.openDevice(device);
                    if (connection != null) {
                        // With force set to true, the claim may disconnect a kernel driver bound
                        // to the interface.
                        if (connection.claimInterface(usbInterface, true)) {
                            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                                // Only bulk endpoints are kept: OUT goes to outEndpoint and any
                                // other direction to inEndpoint. A later endpoint with the same
                                // direction replaces an earlier one.
                                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        outEndpoint = endpoint;
                                    } else {
                                        inEndpoint = endpoint;
                                    }
                                }
                            }
                        } else {
                            // After a failed claim the connection is closed and, if retryEnabled
                            // still allows it, a new search runs. That search may call
                            // connectDevice again before this call reaches the endpoint check
                            // below.
                            connection.close();
                            if (retryEnabled) {
                                retryEnabled = false;
                                findDevice();
                            }
                        }
                    }
                }

                // Both endpoints are needed to count as connected; otherwise close() drops the
                // connection, the interface and any single endpoint found.
                if (inEndpoint != null && outEndpoint != null) {
                    productId = device.getProductId();
                    vendorId = device.getVendorId();
                    connected = true;
                } else {
                    close();
                }
            }
        } catch (Exception e) {
            e.getMessage();
            close();
        }

    }

    /**
     * Sends the first length bytes of bs with no timeout (0). Payloads of 16384 bytes or more go
     * out in chunks, so 40000 bytes are sent as 16384 + 16384 + 7232. Any negative result clears
     * connected.
     */
    public final int bulkWrite(int length, byte[] bs) {
        int result;
        result = -1;

        try {
            if (length >= 16384) {
                int transferOffset = 0;
                // bulkTransfer without an offset always sends from index 0 of its buffer, so each
                // chunk is first copied to the front of this scratch array.
                byte[] buffer = new byte[16384];

                // Large payloads go out in chunks of at most 16 KB
                while (transferOffset < length) {
                    int bytesToTransfer = Math.min(16384, length - transferOffset);
                    System.arraycopy(bs, transferOffset, buffer, 0, bytesToTransfer);

                    int transferred = connection.bulkTransfer(outEndpoint, buffer, bytesToTransfer, 0);

                    if (transferred < 0) {
                        break;
                    }

                    // Advancing by the count actually sent makes a short transfer resend from the
                    // first unsent byte. For example, 16384 requested with 10000 sent moves the
                    // offset to 10000.
                    transferOffset += transferred;
                }
                // A failed chunk leaves the result at -1
                if (transferOffset >= length) {
                    result = transferOffset;
                }
            } else {
                // Below 16384 bytes the caller's array is sent directly: length bytes from index
                // 0.
                result = connection.bulkTransfer(outEndpoint, bs, length, 0);
            }
        } catch (Exception e) {
            // An exception, for example from arraycopy when length exceeds bs.length on the
            // chunked path, leaves result at -1.
            e.getMessage();
        }

        if (result < 0) {
            connected = false;
        }

        return result;
    }

    public final void findDevice() {
        // A new search needs connected cleared first, for example by close() or a failed send.
        if (!connected) {
            usbManager = (UsbManager) AppState.holder.context.getSystemService("usb");
            UsbDevice device = null;
            usbManager = (UsbManager) AppState.holder.context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                // HashMap order is unspecified. With several candidates, which one is chosen, and
                // whether a stop pair comes first, depends on that order.
                Iterator<UsbDevice> it = deviceList.values().iterator();
                while (it.hasNext()) {
                    UsbDevice entry = it.next();
                    int vid = entry.getVendorId();
                    int pid = entry.getProductId();

                    // These devices stop the search without selecting anything
                    if ((vid == 1504 && pid == 5889) ||
                            (vid == 44953 && pid == 32771)
                    ) {
                        // A stop pair met before any match leaves device null, so nothing is
                        // connected on this pass.
                        connected = false;
                        break;
                    }

                    // While Printer is ready, only the listed vendor/product pairs are accepted.
                    if (Printer.getInstance().ready) {
                        if (
                                (vid == 1305 && pid == 8211) ||
                                        (vid == 1305 && pid == 8213) ||
                                        (vid == 1155 && pid == 30016) ||
                                        (vid == 10473 && pid == 653) ||
                                        (vid == 14569 && pid == 4749) ||
                                        (vid == 14569 && pid == 4750)
                        ) {
                            device = entry;
                            break;
                        }
                    } else {
                        // Otherwise take any other printer-class device
                        if (
                                !((vid == 1305 && pid == 8211) ||
                                        (vid == 1305 && pid == 8213) ||
                                        (vid == 1155 && pid == 30016) ||
                                        (vid == 10473 && pid == 653) ||
                                        (vid == 14569 && pid == 4749) ||
                                        (vid == 14569 && pid == 4750))
                                        && entry.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER
                        ) {
                            // Only the device-level class is checked, so a device that reports
                            // class 0 and declares printer only on an interface is not picked
                            // here.
                            device = entry;
                            break;
                        }
                    }
                }
            } else {
                deviceList.isEmpty();
                connected = false;
            }
            // A chosen device gets a permission request, or is passed to connectDevice at once
            // when permission is already held.
            if (device != null) {
                if (!usbManager.hasPermission(device)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        permissionIntent = PendingIntent.getBroadcast(AppState.holder.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
                    }
                    usbManager.requestPermission(device, permissionIntent);
                } else {
                    connectDevice(device);
                }
            }
        }
    }
}
