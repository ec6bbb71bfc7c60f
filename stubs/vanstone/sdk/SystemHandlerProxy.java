// Stand-in for the Vanstone app SDK's system handler proxy (obfuscated): the permission calls, sent over the SDK service's binder.
package vanstone.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class SystemHandlerProxy implements IInterface {
    public static final String DESCRIPTOR = "com.vanstone.appsdk.api.system.SystemHandler";
    public static final int REQUEST_PERMISSION = 101, VALIDATE_PERMISSION = 102;

    public final IBinder remote;

    public SystemHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public int requestPermission() throws RemoteException { return call(REQUEST_PERMISSION); }

    public int validatePermission() throws RemoteException { return call(VALIDATE_PERMISSION); }

    private int call(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // As in the printer proxy, the boolean from transact is ignored, with no fallback on a
            // default implementation.
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
