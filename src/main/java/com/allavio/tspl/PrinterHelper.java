package com.allavio.tspl;

import android.app.Application;
import android.hardware.usb.UsbDevice;

import com.allavio.tspl.connect.BluetoothOperator;
import com.allavio.tspl.connect.USBOperator;
import com.allavio.tspl.connect.WiFiOperator;
import com.allavio.tspl.printer.PrinterTSPL;

/**
 * The TSPL SDK's entry: init once with the application, then connect. Each connect returns a
 * PrinterTSPL, whose isOpened() tells whether the connection was made; its tag is the address.
 */
public class PrinterHelper {
    /** The raw printing port of network printers. */
    private static final int WIFI_PORT = 9100;
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static PrinterTSPL connectWifi(String host) {
        WiFiOperator operator = new WiFiOperator(application);
        operator.connectWifi(host, WIFI_PORT);
        return new PrinterTSPL(operator, host);
    }

    public static PrinterTSPL connectBT(String address) {
        BluetoothOperator operator = new BluetoothOperator();
        operator.connectBT(address);
        return new PrinterTSPL(operator, address);
    }

    public static PrinterTSPL connectUSB(UsbDevice device) {
        USBOperator operator = new USBOperator(application);
        operator.connectUSB(device);
        return new PrinterTSPL(operator, device.getDeviceName());
    }
}
