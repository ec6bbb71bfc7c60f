/*
 * Runnable that calls one of two MainActivity static actions on the stored activity, chosen by
 * kind. Kind 0 initialises the activity, and any other value checks for an app update.
 */
package com.pelnobex.cerp;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.initializeActivity(this.activity);
                return;
            default:
                MainActivity.checkForAppUpdate(this.activity);
                return;
        }
    }

}
