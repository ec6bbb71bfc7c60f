/*
 * Runnable that holds three untyped objects and, when run, casts them for the handler the kind
 * selects. The handlers are a serial port write, a USB device change notice, a report-print method
 * call, and a report-print start with reply. The objects must match the types the kind expects, or
 * run throws ClassCastException.
 */
package com.pelnobex.cerp;

import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public final class TripleDispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TripleDispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeSerialPortChannel.writeData((NativeSerialPortChannel) this.first,
                        (NativeSerialPortChannel.OpenPort) this.second, (byte[]) this.third);
                return;
            case 1:
                MainActivity.sendUsbDevicesChanged((MainActivity) this.first, (List) this.second, (String) this.third);
                return;
            case 2:
                // Kind 2 reverses the first two objects: first is the MethodCall and second the
                // bridge, although the handler takes the bridge first.
                ReportPrintBridge.handleMethodCall((ReportPrintBridge) this.second, (MethodCall) this.first,
                        (MethodChannel.Result) this.third);
                return;
            default:
                ReportPrintBridge.startAndReply((ReportPrintBridge) this.first, (Intent) this.second,
                        (MethodChannel.Result) this.third);
                return;
        }
    }

}
