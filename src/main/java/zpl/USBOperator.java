/*
 * Builds a fresh usb.UsbPort on each USB open, with no handler set, so no status messages are
 * sent, and keeps it for writing. Reads go through the first bulk IN endpoint found on any of the
 * device's interfaces. A failed open logs, closes and leaves port and inEndpoint null, after which
 * reads return null and writes return -1.
 */
package zpl;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;

import usb.UsbPort;

/**
 * The printer over USB: opened and written through usb.UsbPort (bulk OUT), read
 * through the device's bulk IN endpoint when it has one. Opening needs the USB permission.
 */
public class USBOperator implements IPort {
    private final Context context;
    private final String logTag;
    private UsbPort port;
    private UsbEndpoint inEndpoint;

    public USBOperator(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    @Override
    public void IsBLEType(boolean isBLE) {
    }

    @Override
    public boolean OpenPort(String btAddress) {
        return false;
    }

    @Override
    public boolean OpenPort(String ip, String port) {
        return false;
    }

    @Override
    public boolean OpenPort(UsbDevice device) {
        port = new UsbPort();
        port.context = context;
        port.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        port.usbDevice = device;
        if (port.usbManager != null && port.open()) {
            // Stops at the first bulk IN endpoint; if none is found the open still succeeds, but
            // ReadData then returns null.
            for (int i = 0; i < device.getInterfaceCount() && inEndpoint == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                            && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = endpoint;
                        break;
                    }
                }
            }
            return true;
        }
        Log.e(logTag, "USB " + device.getDeviceName() + " not opened");
        ClosePort();
        return false;
    }

    @Override
    public byte[] ReadData(int ms) {
        // Reads the field once so the check and the transfer use the same port.
        UsbPort current = port;
        if (current == null || current.connection == null || inEndpoint == null) {
            return null;
        }
        byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
        // bulkTransfer treats 0 as no timeout, so ms is raised to at least 1 to keep a zero wait
        // from blocking.
        int read = current.connection.bulkTransfer(inEndpoint, buffer, buffer.length, Math.max(1, ms));
        // A negative, failed transfer becomes an empty array; e.g. 10 bytes read into a 64-byte
        // buffer give a 10-byte copy.
        return Arrays.copyOf(buffer, Math.max(0, read));
    }

    @Override
    public int WriteData(byte[] data) {
        UsbPort current = port;
        if (current == null) {
            return -1;
        }
        int written = current.write(data);
        // Any negative transfer result collapses to -1.
        return written < 0 ? -1 : written;
    }

    @Override
    public boolean ClosePort() {
        if (port != null) {
            port.close();
        }
        port = null;
        inEndpoint = null;
        return true;
    }

    @Override
    public void InitPort() {
        byte[] rest;
        do {
            // Polls with a 1 ms wait until a read returns nothing or the port is unreadable.
            rest = ReadData(1);
        } while (rest != null && rest.length > 0);
    }
}
