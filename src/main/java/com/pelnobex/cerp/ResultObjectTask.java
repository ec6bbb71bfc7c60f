/*
 * Runnable that replies with a value on a method-channel result, and the order of the constructor
 * arguments sets the target. Passing result then value gives kind 1 and
 * ReportPrintBridge.replyValue. Passing value then result gives kind 0 and
 * NativeSerialPortChannel.replyValue.
 */
package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodChannel;

public final class ResultObjectTask implements Runnable {
    public final int kind;
    public final Object value;
    public final MethodChannel.Result result;

    public ResultObjectTask(MethodChannel.Result result, Object value) {
        this.kind = 1;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeSerialPortChannel.replyValue(this.result, this.value);
                return;
            default:
                ReportPrintBridge.replyValue(this.result, this.value);
                return;
        }
    }

    public ResultObjectTask(Object value, MethodChannel.Result result) {
        this.kind = 0;
        this.value = value;
        this.result = result;
    }

}
