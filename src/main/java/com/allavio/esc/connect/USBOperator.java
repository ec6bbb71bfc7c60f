/*
 * Opens a usb.UsbPort for one device and keeps it as the only state, so isConnect just means a
 * port was opened and not yet closed. writeData sends the data in bulk transfers of at most CHUNK
 * bytes each.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.allavio.esc.log.Log;

import java.util.Arrays;

import usb.UsbPort;

/**
 * A USB printer, written through the bulk OUT endpoint of usb.UsbPort. The USB
 * permission must already be granted. The port only writes, so readData gives an empty array.
 */
public class USBOperator implements BaseOperator {
    /** Bytes in one bulk transfer: Android before 9 takes at most 16384. */
    private static final int CHUNK = 16384;
    private final Context context;
    private UsbPort port;

    public USBOperator(Context context) {
        this.context = context;
    }

    @Override
    public boolean connectBT(String bluetoothAddress) {
        return false;
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        // Closes any earlier port first so a reconnect does not leave it open.
        closeOperator();
        UsbPort candidate = new UsbPort();
        candidate.context = context;
        candidate.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        candidate.usbDevice = device;
        if (!candidate.open()) {
            Log.e("connectUSB error->" + device.getDeviceName() + " could not be opened");
            // Releases whatever the failed open took; port stays null, so isConnect stays false.
            candidate.close();
            return false;
        }
        port = candidate;
        return true;
    }

    @Override
    public boolean connectWifi(String host, int port) {
        return false;
    }

    @Override
    public boolean connectSerial(String deviceName, int baudrate) {
        return false;
    }

    @Override
    public boolean isConnect() {
        return port != null;
    }

    @Override
    public boolean closeOperator() {
        if (port != null) {
            port.close();
            port = null;
        }
        return true;
    }

    @Override
    public byte[] readData(long overtime) {
        return new byte[0];
    }

    @Override
    public boolean writeData(byte[] data) {
        if (port == null || data == null || data.length == 0) {
            return false;
        }
        // Example: 40000 bytes go out as 16384, 16384 and 7232.
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK));
            // A negative result stops the loop; chunks sent before it are not undone.
            if (port.write(chunk) < 0) {
                Log.e("WriteData --> USB transfer failed");
                return false;
            }
        }
        return true;
    }
}
