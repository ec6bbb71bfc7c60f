package com.pelnobex.cerp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Forwards a map and a channel result to one of eleven senders chosen by kind, wherever the task
 * is posted.
 */
public final class ChannelResultTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    /**
     * Raw Map, so element types are not checked here.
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
                MainActivity.sendFirstMapResult(this.result, this.map);
                return;
            case 1:
                MainActivity.sendSecondMapResult(this.result, this.map);
                return;
            case 2:
                MainActivity.sendThirdMapResult(this.result, this.map);
                return;
            case 3:
                MainActivity.sendFourthMapResult(this.result, this.map);
                return;
            case 4:
                MainActivity.sendFifthMapResult(this.result, this.map);
                return;
            case 5:
                MainActivity.sendSixthMapResult(this.result, this.map);
                return;
            case 6:
                MainActivity.sendSeventhMapResult(this.result, this.map);
                return;
            case 7:
                MainActivity.sendEighthMapResult(this.result, this.map);
                return;
            case 8:
                MainActivity.sendNinthMapResult(this.result, this.map);
                return;
            case 9:
                MainActivity.sendTenthMapResult(this.result, this.map);
                return;
            // Kinds 10 and above, and negative kinds, all reach the eleventh sender, so an unknown
            // kind is not rejected.
            default:
                MainActivity.sendEleventhMapResult(this.result, this.map);
                return;
        }
    }

}
