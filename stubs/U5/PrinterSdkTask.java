// Stand-in for the Aisino PrinterSDK's init task (obfuscated U5): readies the printer service on a thread of its own.
package U5;

import android.content.Context;

import s6.VanstoneSdkApi;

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
                Priority.lastErrorMessage = "PrinterSDK: the printer service of cn.com.systemserverapp is not available";
                callback.onFailure();
            }
        }, "PrinterSdkTask").start();
    }
}
