// Stand-in for the Sunmi printer library's InnerLcdCallback: the binder the printer service answers an LCD
// command on.
package com.sunmi.peripheral.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InnerLcdCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ILcdCallback";
    /** The transaction that carries onRunResult's flag. */
    public static final int ON_RUN_RESULT = FIRST_CALL_TRANSACTION;

    public abstract void onRunResult(boolean isSuccess) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != ON_RUN_RESULT) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        onRunResult(data.readInt() != 0);
        return true;
    }
}
