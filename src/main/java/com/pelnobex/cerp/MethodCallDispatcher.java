/*
 * Flutter method-call handler that forwards each incoming call, with its result and the stored
 * activity, to one of thirteen MainActivity handlers. The kind given at construction never
 * changes, so an instance serves a single handler for its whole life. Separate instances of this
 * class can back different channels.
 */
package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MethodCallDispatcher implements MethodChannel.MethodCallHandler {
    /**
     * Fixed selector: 0 update, 1 foreground, 2 scanner, 3 POS payment, 4 POS devices, 5 P1000, 6
     * overlay, 7 Aisino, 8 USB devices, 9 USB permission, 10 Sky, 11 Bixolon.
     */
    public final int kind;
    public final MainActivity activity;

    public MethodCallDispatcher(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Each case returns right after its handler, so exactly one handler runs per call, and the
        // result object is not touched here.
        switch (this.kind) {
            case 0:
                MainActivity.handleUpdateCall(this.activity, methodCall, result);
                return;
            case 1:
                MainActivity.handleForegroundCall(this.activity, methodCall, result);
                return;
            case 2:
                MainActivity.handleScannerCall(this.activity, methodCall, result);
                return;
            case 3:
                MainActivity.handlePosPaymentCall(this.activity, methodCall, result);
                return;
            case 4:
                MainActivity.handlePosDevicesCall(this.activity, methodCall, result);
                return;
            case 5:
                MainActivity.handleP1000Call(this.activity, methodCall, result);
                return;
            case 6:
                MainActivity.handleOverlayCall(this.activity, methodCall, result);
                return;
            case 7:
                MainActivity.handleAisinoCall(this.activity, methodCall, result);
                return;
            case 8:
                MainActivity.handleUsbDevicesCall(this.activity, methodCall, result);
                return;
            case 9:
                MainActivity.handleUsbPermissionCall(this.activity, methodCall, result);
                return;
            case 10:
                MainActivity.handleSkyCall(this.activity, methodCall, result);
                return;
            case 11:
                MainActivity.handleBixolonCall(this.activity, methodCall, result);
                return;
            // Kind 12, any larger kind and negative kinds all reach the Masung handler.
            default:
                MainActivity.handleMasungCall(this.activity, methodCall, result);
                return;
        }
    }

}
