/*
 * PrinterAction whose invoke passes the activity, the argument map and the channel result to one
 * of ten MainActivity operations picked by kind, and returns that operation's value unchanged.
 * Kinds 0 to 8 print or test print on Aisino, Sky, Bixolon and Masung devices, or set the Sky IP.
 * They follow the same order as ChannelResultTask's kinds, so one index names both the operation
 * and its reply sender.
 */
package com.pelnobex.cerp;

import functions.PrinterAction;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class MapResultCallable implements PrinterAction {
    public final int kind;
    public final MainActivity activity;
    /**
     * Call arguments, passed on untouched. This class never reads keys from the map.
     */
    public final Map map;
    public final MethodChannel.Result result;

    public MapResultCallable(MainActivity activity, Map map, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.map = map;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MainActivity.printAisinoTestReceipt(this.activity, this.map, this.result);
            case 1:
                return MainActivity.printAisinoImage(this.activity, this.map, this.result);
            case 2:
                return MainActivity.printSkyImage(this.activity, this.map, this.result);
            case 3:
                return MainActivity.testPrintSky(this.activity, this.map, this.result);
            case 4:
                return MainActivity.setSkyIp(this.activity, this.map, this.result);
            case 5:
                return MainActivity.printBixolonImage(this.activity, this.map, this.result);
            case 6:
                return MainActivity.testPrintBixolon(this.activity, this.map, this.result);
            case 7:
                return MainActivity.printMasungImage(this.activity, this.map, this.result);
            case 8:
                return MainActivity.testPrintMasung(this.activity, this.map, this.result);
            // Kinds 9 and above, and negative kinds, all route to the USB device list.
            default:
                return MainActivity.listUsbDevices(this.activity, this.map, this.result);
        }
    }

}
