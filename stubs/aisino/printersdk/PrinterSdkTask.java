// Stand-in for the Aisino PrinterSDK's init task (obfuscated): readies the printer service on a thread of its own.
package aisino.printersdk;

import android.content.Context;

import vanstone.sdk.VanstoneSdkApi;

/** The PrinterSDK prints through the system server app's service: init binds it and reports. */
public class PrinterSdkTask {
    private final Context context;
    private final PrinterSdkCallback callback;

    public PrinterSdkTask(Context context, PrinterSdkCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void execute() {
        new Thread(() -> {
            VanstoneSdkApi api = VanstoneSdkApi.instance();
            api.bind(context, null);
            if (api.printerHandler != null) {
                callback.onSuccess();
            } else {
                PrinterSdkError.lastErrorMessage = "PrinterSDK: the printer service of cn.com.systemserverapp is not available";
                callback.onFailure();
            }
        }, "PrinterSdkTask").start();
    }
}
