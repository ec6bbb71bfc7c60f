// Stand-in for the Sunmi printer library's InnerPrinterCallback: the connection to the printer service, handing
// the bound binder on as a SunmiPrinterServiceProxy.
package com.sunmi.peripheral.printer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class InnerPrinterCallback implements ServiceConnection {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        onConnected(service == null ? null : new SunmiPrinterServiceProxy(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onDisconnected();
    }
}
