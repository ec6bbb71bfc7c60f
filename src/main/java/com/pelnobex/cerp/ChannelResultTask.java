/*
 * Runnable that sends a printer or device outcome back through a Flutter method-channel result.
 * The kind fixed at construction picks one of eleven MainActivity senders, and each gets the same
 * result and map. Kinds 0 to 9 cover the Aisino, Sky, Bixolon and Masung print and test results,
 * the Sky IP result and the USB device list. This numbering matches MapResultCallable's kinds 0 to
 * 9, so one index pairs an operation with its reply sender.
 */
package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class ChannelResultTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    /**
     * Raw Map passed unchanged to the chosen sender. This class never reads it and never copies
     * it.
     */
    public final Map map;

    public ChannelResultTask(MethodChannel.Result result, Map map, int kind) {
        this.kind = kind;
        this.result = result;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.sendAisinoTestReceiptResult(this.result, this.map);
                return;
            case 1:
                MainActivity.sendAisinoImageResult(this.result, this.map);
                return;
            case 2:
                MainActivity.sendSkyImageResult(this.result, this.map);
                return;
            case 3:
                MainActivity.sendSkyTestPrintResult(this.result, this.map);
                return;
            case 4:
                MainActivity.sendSkyIpResult(this.result, this.map);
                return;
            case 5:
                MainActivity.sendBixolonImageResult(this.result, this.map);
                return;
            case 6:
                MainActivity.sendBixolonTestPrintResult(this.result, this.map);
                return;
            case 7:
                MainActivity.sendMasungImageResult(this.result, this.map);
                return;
            case 8:
                MainActivity.sendMasungTestPrintResult(this.result, this.map);
                return;
            case 9:
                MainActivity.sendUsbDevicesResult(this.result, this.map);
                return;
            // Kinds 10 and above, and negative kinds, all reach the payment request sender, so an unknown
            // kind is not rejected.
            default:
                MainActivity.sendPosPaymentResult(this.result, this.map);
                return;
        }
    }

}
