// Stand-in for g_2, the obfuscated proxy of the Sunmi printer service in the app's shrunk build: each call is
// marshalled to the bound service binder `c` as one transaction.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class g_2 implements SunmiPrinterService {
    public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
    /** Transaction codes of the calls below (the delegate sends 4 and 11 itself). */
    public static final int N0 = 20, K0 = 21, N = 22, K = 23, P0 = 24, J0 = 25, Q0 = 26, L0 = 27, H = 28, R0 = 29,
            O0 = 30, M0 = 31;

    public IBinder c;

    public g_2(IBinder c) {
        this.c = c;
    }

    public void n0(int flag) throws RemoteException {
        Parcel data = start();
        data.writeInt(flag);
        send(N0, data);
    }

    public void k0(String text) throws RemoteException {
        Parcel data = start();
        data.writeString(text);
        send(K0, data);
    }

    public void N(Bitmap bitmap) throws RemoteException {
        Parcel data = start();
        data.writeTypedObject(bitmap, 0);
        send(N, data);
    }

    public void K() throws RemoteException {
        send(K, start());
    }

    public void p0(int value) throws RemoteException {
        Parcel data = start();
        data.writeInt(value);
        send(P0, data);
    }

    public void j0(String[] texts, int[] widths, int[] aligns) throws RemoteException {
        Parcel data = start();
        data.writeStringArray(texts);
        data.writeIntArray(widths);
        data.writeIntArray(aligns);
        send(J0, data);
    }

    public void q0(int value) throws RemoteException {
        Parcel data = start();
        data.writeInt(value);
        send(Q0, data);
    }

    public void l0(String text) throws RemoteException {
        Parcel data = start();
        data.writeString(text);
        send(L0, data);
    }

    public void h() throws RemoteException {
        send(H, start());
    }

    public int r0() throws RemoteException {
        return send(R0, start());
    }

    public void o0(String[] texts, int[] sizes, InnerLcdCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeStringArray(texts);
        data.writeIntArray(sizes);
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        send(O0, data);
    }

    public void m0(Bitmap bitmap, InnerLcdCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeTypedObject(bitmap, 0);
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        send(M0, data);
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** Sends the call and returns the int the service answers, or 0 when it answers none. */
    private int send(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            c.transact(code, data, reply, 0);
            reply.readException();
            return reply.dataAvail() >= 4 ? reply.readInt() : 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
