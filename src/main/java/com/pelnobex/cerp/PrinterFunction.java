/*
 * Initialises the Aisino A75 SDK on the stored Sys for a given connection type, using one of two
 * helper methods picked by kind. It returns the int status boxed as an Integer.
 */
package com.pelnobex.cerp;

import com.fentavel.sdk.ConnectTypeEnum;
import com.fentavel.sdk.Sys;

import functions.SingleArgFunction;

public final class PrinterFunction implements SingleArgFunction {
    public final int kind;
    public final Sys sys;

    public PrinterFunction(Sys sys, int kind) {
        this.kind = kind;
        this.sys = sys;
    }

    @Override
    public final Object invoke(Object object) {
        int status;
        switch (this.kind) {
            case 0:
                // The argument must be a ConnectTypeEnum or null, and anything else throws
                // ClassCastException.
                status = AisinoA75PrinterHelper.initZcsSdkWithType(this.sys, (ConnectTypeEnum) object);
                break;
            default:
                status = AisinoA75PrinterHelper.initializeZcsSdkWithType(this.sys, (ConnectTypeEnum) object);
                break;
        }
        return status;
    }

}
