package zpl;

import android.hardware.usb.UsbDevice;

/**
 * A connection to the printer (Bluetooth, WiFi or USB). Each operator opens the form it supports;
 * the other OpenPort forms return false.
 */
public interface IPort {
    /** Not used: Bluetooth is always classic SPP. */
    void IsBLEType(boolean isBLE);

    boolean OpenPort(String btAddress);

    boolean OpenPort(String ip, String port);

    boolean OpenPort(UsbDevice device);

    /** Waits up to ms for bytes: what arrived (empty when nothing did), or null when the port is not readable. */
    byte[] ReadData(int ms);

    /** The number of bytes written, or -1. */
    int WriteData(byte[] data);

    boolean ClosePort();

    /** Drops what has arrived and not been read. */
    void InitPort();
}
