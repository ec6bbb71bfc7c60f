package com.pelnobex.cerp;

import functions.PrinterAction;

/**
 * Kind 0 yields a USB permission intent; any other kind yields the USB service. Both return as
 * Object.
 */
public final class ActivityCallable implements PrinterAction {
    public final int kind;
    public final MainActivity activity;

    public ActivityCallable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MainActivity.createUsbPermissionIntent(this.activity);
            default:
                return MainActivity.getUsbService(this.activity);
        }
    }

}
