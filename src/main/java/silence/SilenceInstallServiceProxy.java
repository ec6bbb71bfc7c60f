/*
 * Marshals each SilenceInstallService call into a binder transaction on the given IBinder and
 * reads back an int result. The three transaction codes run consecutively from
 * FIRST_CALL_TRANSACTION, so they must line up with the codes the service side dispatches on.
 */
package silence;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of SilenceInstallService: each call is one transaction on the service's binder. */
public class SilenceInstallServiceProxy implements SilenceInstallService {
    static final int INSTALL_PACKAGE = IBinder.FIRST_CALL_TRANSACTION;
    static final int UNINSTALL_PACKAGE = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int GET_STATUS = IBinder.FIRST_CALL_TRANSACTION + 2;

    private final IBinder remote;

    public SilenceInstallServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int installPackage(String path) throws RemoteException {
        return call(INSTALL_PACKAGE, path);
    }

    @Override
    public int uninstallPackage(String packageName) throws RemoteException {
        return call(UNINSTALL_PACKAGE, packageName);
    }

    @Override
    public int getStatus() throws RemoteException {
        return call(GET_STATUS, null);
    }

    private int call(int code, String argument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // getStatus passes null, so its parcel carries only the interface token.
            if (argument != null) {
                data.writeString(argument);
            }
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, before the int is read.
            reply.readException();
            return reply.readInt();
        } finally {
            // Both parcels go back to the pool on every path, including a failed transact.
            reply.recycle();
            data.recycle();
        }
    }
}
