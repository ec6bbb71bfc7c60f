package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One handler type serves many method channels, and kind picks the MainActivity handler for each
 * call. Register each channel with its own kind.
 */
public final class MethodCallDispatcher implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final MainActivity activity;

    public MethodCallDispatcher(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.kind) {
            case 0:
                MainActivity.handleFirstChannelCall(this.activity, methodCall, result);
                return;
            case 1:
                MainActivity.handleSecondChannelCall(this.activity, methodCall, result);
                return;
            case 2:
                MainActivity.handleThirdChannelCall(this.activity, methodCall, result);
                return;
            case 3:
                MainActivity.handleFourthChannelCall(this.activity, methodCall, result);
                return;
            case 4:
                MainActivity.handleFifthChannelCall(this.activity, methodCall, result);
                return;
            case 5:
                MainActivity.handleSixthChannelCall(this.activity, methodCall, result);
                return;
            case 6:
                MainActivity.handleSeventhChannelCall(this.activity, methodCall, result);
                return;
            case 7:
                MainActivity.handleEighthChannelCall(this.activity, methodCall, result);
                return;
            case 8:
                MainActivity.handleNinthChannelCall(this.activity, methodCall, result);
                return;
            case 9:
                MainActivity.handleTenthChannelCall(this.activity, methodCall, result);
                return;
            case 10:
                MainActivity.handleEleventhChannelCall(this.activity, methodCall, result);
                return;
            case 11:
                MainActivity.handleTwelfthChannelCall(this.activity, methodCall, result);
                return;
            // Kind 12, any larger kind and negative kinds all reach the thirteenth handler.
            default:
                MainActivity.handleThirteenthChannelCall(this.activity, methodCall, result);
                return;
        }
    }

}
