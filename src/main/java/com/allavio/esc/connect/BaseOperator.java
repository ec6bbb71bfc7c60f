package com.allavio.esc.connect;

import android.hardware.usb.UsbDevice;

/**
 * One way to reach a printer (Wi-Fi, USB, Bluetooth). An operator answers false to the connect
 * methods of the other ways.
 */
public interface BaseOperator {
    boolean connectBT(String bluetoothAddress);

    boolean connectUSB(UsbDevice device);

    boolean connectWifi(String host, int port);

    boolean connectSerial(String deviceName, int baudrate);

    boolean isConnect();

    boolean closeOperator();

    /**
     * Waits up to overtime ms for bytes from the printer; an empty array when none came.
     */
    byte[] readData(long overtime);

    boolean writeData(byte[] data);
}
