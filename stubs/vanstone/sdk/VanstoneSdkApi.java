// Stand-in for the Vanstone app SDK's entry point (obfuscated): binds the SDK service and holds its printer and system handlers.
package vanstone.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/**
 * The SDK service is the system server app's (action {@link #ACTION} in package {@link #PACKAGE}).
 * Its binder answers both the printer and the system handler calls.
 */
public class VanstoneSdkApi {
    public static final String ACTION = "cn.com.systemserverapp.systemappservice";
    public static final String PACKAGE = "cn.com.systemserverapp";
    private static final long BIND_WAIT_MS = 3000;
    private static final VanstoneSdkApi INSTANCE = new VanstoneSdkApi();

    private Context context;
    private volatile VanstoneSdkCallback callback;
    private volatile CountDownLatch connected = new CountDownLatch(1);
    public volatile IInterface printerHandler;
    public volatile IInterface systemHandler;

    private final ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                printerHandler = new PrinterHandlerProxy(service);
                systemHandler = new SystemHandlerProxy(service);
            }
            VanstoneSdkCallback cb = callback;
            if (cb != null) {
                if (service != null) cb.sdkInitSuccessed(); else cb.sdkInitFailed();
            }
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerHandler = null;
            systemHandler = null;
        }
    };

    public static VanstoneSdkApi instance() {
        return INSTANCE;
    }

    /** The context the SDK is bound through, if any. */
    public synchronized Context context() {
        return context;
    }

    /**
     * Binds the SDK service through the given context. Off the main thread it waits (a few seconds
     * at most) for the connection, so the handlers can be used on return.
     */
    public boolean bind(Context context, VanstoneSdkCallback callback) {
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            this.context = context.getApplicationContext();
            this.callback = callback;
            this.connected = latch;
            printerHandler = null;
            systemHandler = null;
        }
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        boolean bound = this.context.bindService(intent, connect, Context.BIND_AUTO_CREATE);
        if (bound && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                latch.await(BIND_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return bound;
    }
}
