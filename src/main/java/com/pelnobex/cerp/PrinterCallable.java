/*
 * PrinterAction that runs one Aisino A75 helper step on the stored Sys instance, chosen by kind.
 * Kind 0 initialises the SDK, kind 1 powers it on, and any other value initialises it again. The
 * int status comes back boxed as an Integer.
 */
package com.pelnobex.cerp;

import com.fentavel.sdk.Sys;

import functions.PrinterAction;

public final class PrinterCallable implements PrinterAction {
    public final int kind;
    public final Sys sys;

    public PrinterCallable(Sys sys, int kind) {
        this.kind = kind;
        this.sys = sys;
    }

    @Override
    public final Object invoke() {
        int status;
        switch (this.kind) {
            case 0:
                status = AisinoA75PrinterHelper.initZcsSdk(this.sys);
                break;
            case 1:
                status = AisinoA75PrinterHelper.powerOnZcsSdk(this.sys);
                break;
            default:
                status = AisinoA75PrinterHelper.initZcsSdkAgain(this.sys);
                break;
        }
        return status;
    }

}
