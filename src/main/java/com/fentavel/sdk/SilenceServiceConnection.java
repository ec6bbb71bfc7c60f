package com.fentavel.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import silence.SilenceInstallServiceProxy;

/**
 * Connection to the silent-install service: hands the service to Sys and releases the thread that
 * waits in bindSilenceService.
 */
class SilenceServiceConnection implements ServiceConnection {
    private final Sys sys;

    SilenceServiceConnection(Sys sys) {
        this.sys = sys;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Sys.setSilenceService(sys, service == null ? null : new SilenceInstallServiceProxy(service));
        Sys.setServiceBound(sys, service != null);
        sys.bindLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Sys.setSilenceService(sys, null);
        Sys.setServiceBound(sys, false);
    }
}
