/*
 * Runnable that holds two untyped objects, casts them to the types the chosen kind needs, and then
 * calls one static handler on MainActivity, NativeSerialPortChannel, PosResultReceiver or
 * ReportPrintBridge. Callers must pair each kind with objects of matching types. A mismatch only
 * shows up when run is called, as a ClassCastException.
 */
package com.pelnobex.cerp;

import android.content.Intent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeSerialPortChannel.runReadLoop((NativeSerialPortChannel) this.first,
                        (NativeSerialPortChannel.OpenPort) this.second);
                return;
            case 1:
                // For kind 1, first must be the String and second the activity.
                MainActivity.sendScan((String) this.first, (MainActivity) this.second);
                return;
            case 2:
                PosResultReceiver.emitResult((EventChannel.EventSink) this.first,
                        (HashMap) this.second);
                return;
            case 3:
                NativeSerialPortChannel.replyList((MethodChannel.Result) this.first, (List) this.second);
                return;
            case 4:
                NativeSerialPortChannel.runListPorts((NativeSerialPortChannel) this.first, (MethodChannel.Result) this.second);
                return;
            case 5:
                // Kind 5 passes a MethodChannel.Result together with the Exception to report
                // through it.
                ReportPrintBridge.replyError((MethodChannel.Result) this.first, (Exception) this.second);
                return;
            // Kinds 6 and above, and negative kinds, route to receiveIntent.
            default:
                ReportPrintBridge.receiveIntent((ReportPrintBridge) this.first, (Intent) this.second);
                return;
        }
    }

}
