/*
 * Runnable that sends a text message back through a Flutter method-channel result, together with
 * the activity, by calling one of six MainActivity senders picked by kind. Kinds 0 and 1 send the
 * P1000 and POS-device timeouts, and kind 2 sends the update outcome. Kinds 3 and 4 report a
 * missing USB device and a missing USB permission.
 */
package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelStringTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    /**
     * Message text forwarded unchanged to whichever sender the kind selects.
     */
    public final String text;
    public final MethodChannel.Result result;

    public ChannelStringTask(MethodChannel.Result result, MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.result = result;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.sendP1000Timeout(this.result, this.activity, this.text);
                return;
            case 1:
                MainActivity.sendPosDevicesTimeout(this.result, this.activity, this.text);
                return;
            case 2:
                MainActivity.sendUpdateOutcome(this.result, this.activity, this.text);
                return;
            case 3:
                MainActivity.sendNoUsbDevice(this.result, this.activity, this.text);
                return;
            case 4:
                MainActivity.sendNoUsbPermission(this.result, this.activity, this.text);
                return;
            // Any kind outside 0 to 4, negatives included, runs the print failure sender.
            default:
                MainActivity.sendUsbPrintFailed(this.result, this.activity, this.text);
                return;
        }
    }

}
