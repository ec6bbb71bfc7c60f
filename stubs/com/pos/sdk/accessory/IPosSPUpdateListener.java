// Stand-in for the POS terminal SDK's firmware-update callback interface (vendor AIDL, not served): the callbacks
// and a Stub that unpacks them from a transaction.
package com.pos.sdk.accessory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPosSPUpdateListener extends IInterface {
    void onSuccess(int operateType, int code) throws RemoteException;

    void onError(int errorCode, int code) throws RemoteException;

    void onProgressUpdate(String update) throws RemoteException;

    abstract class Stub extends Binder implements IPosSPUpdateListener {
        private static final String DESCRIPTOR = "com.pos.sdk.accessory.IPosSPUpdateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener behind a binder of this process; null for others (no cross-process proxy here). */
        public static IPosSPUpdateListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPosSPUpdateListener ? (IPosSPUpdateListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 3) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) onSuccess(data.readInt(), data.readInt());
            else if (code == 2) onError(data.readInt(), data.readInt());
            else onProgressUpdate(data.readString());
            if (reply != null) reply.writeNoException();
            return true;
        }
    }
}
