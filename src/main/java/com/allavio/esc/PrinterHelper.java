package com.allavio.esc;

import android.app.Application;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.connect.BluetoothOperator;
import com.allavio.esc.connect.USBOperator;
import com.allavio.esc.connect.WiFiOperator;
import com.allavio.esc.printer.Printer;

/**
 * The ESC/POS SDK's entry: init once with the application, then connect. Each connect returns a
 * Printer, whose isConnect() tells whether the connection was made.
 */
public class PrinterHelper {
    /** The raw printing port of network printers. */
    private static final int WIFI_PORT = 9100;
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Printer connectBT(String address) {
        BaseOperator operator = new BluetoothOperator();
        operator.connectBT(address);
        return new Printer(operator);
    }

    public static Printer connectWifi(String host) {
        BaseOperator operator = new WiFiOperator(application);
        operator.connectWifi(host, WIFI_PORT);
        return new Printer(operator);
    }

    public static Printer connectUSB(UsbDevice device) {
        BaseOperator operator = new USBOperator(application);
        operator.connectUSB(device);
        return new Printer(operator);
    }
}
