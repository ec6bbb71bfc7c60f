package usb;

import app.printer.PrinterPort;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

/**
 * USB printer port of the printer SDK (app.printer.PrinterInstance.getUsbInstance): bytes go to
 * the bulk OUT endpoint of the device's printer-class interface, or of its first interface that
 * has one. open() needs the USB permission and tells the handler, when there is one, 101 when
 * connected and 102 when not. The connection stays readable after close().
 */
public final class UsbPort implements PrinterPort {
    public Context context;
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    public Handler handler;
    public int portType;
    public UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;

    /** A device with an interface of the USB printer class (7). */
    public static boolean isPrinter(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean open() {
        usbInterface = null;
        outEndpoint = null;
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface candidate = usbDevice.getInterface(i);
            if (outEndpoint != null && candidate.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate;
                    outEndpoint = endpoint;
                    break;
                }
            }
            if (outEndpoint != null && candidate.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                break;
            }
        }
        boolean opened = false;
        if (outEndpoint != null && usbManager.hasPermission(usbDevice)) {
            connection = usbManager.openDevice(usbDevice);
            opened = connection != null && connection.claimInterface(usbInterface, true);
        }
        if (handler != null) {
            handler.sendEmptyMessage(opened ? 101 : 102);
        }
        return opened;
    }

    @Override
    public int write(byte[] bytes) {
        if (connection == null || outEndpoint == null) {
            return -1;
        }
        return connection.bulkTransfer(outEndpoint, bytes, bytes.length, 5000);
    }

    @Override
    public void close() {
        // Closing the connection also releases the claimed interface.
        if (connection != null) {
            connection.close();
        }
        outEndpoint = null;
    }
}
