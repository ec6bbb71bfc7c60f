package zpl;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;

/**
 * The printer over USB: the first interface with a bulk OUT endpoint, read through its bulk IN
 * endpoint when it has one. Opening needs the USB permission.
 */
public class USBOperator implements IPort {
    private final Context context;
    private final String logTag;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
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
        for (int i = 0; i < device.getInterfaceCount() && outEndpoint == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            inEndpoint = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = endpoint;
                    usbInterface = candidate;
                } else {
                    inEndpoint = endpoint;
                }
            }
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (outEndpoint != null && manager != null && manager.hasPermission(device)) {
            connection = manager.openDevice(device);
            if (connection != null && connection.claimInterface(usbInterface, true)) {
                return true;
            }
        }
        Log.e(logTag, "USB " + device.getDeviceName() + " not opened");
        ClosePort();
        return false;
    }

    @Override
    public byte[] ReadData(int ms) {
        UsbDeviceConnection current = connection;
        if (current == null || inEndpoint == null) {
            return null;
        }
        byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
        int read = current.bulkTransfer(inEndpoint, buffer, buffer.length, Math.max(1, ms));
        return Arrays.copyOf(buffer, Math.max(0, read));
    }

    @Override
    public int WriteData(byte[] data) {
        UsbDeviceConnection current = connection;
        if (current == null) {
            return -1;
        }
        int written = current.bulkTransfer(outEndpoint, data, data.length, 5000);
        return written < 0 ? -1 : written;
    }

    @Override
    public boolean ClosePort() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        outEndpoint = null;
        inEndpoint = null;
        return true;
    }

    @Override
    public void InitPort() {
        byte[] rest;
        do {
            rest = ReadData(1);
        } while (rest != null && rest.length > 0);
    }
}
