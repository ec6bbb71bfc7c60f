// Stand-in for the proxy of the Sunmi printer service (obfuscated in the app's shrunk build): each call is
// marshalled to the bound service binder `remote` as one transaction.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class SunmiPrinterServiceProxy implements SunmiPrinterService {
    public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
    /** Transaction codes of the calls below (the delegate sends 4 and 11 itself). */
    public static final int SEND_LCD_COMMAND = 20, PRINT_TEXT = 21, PRINT_BITMAP = 22, K = 23, SET_ALIGNMENT = 24,
            PRINT_COLUMNS_STRING = 25, Q0 = 26, L0 = 27, H = 28, UPDATE_PRINTER_STATE = 29, SEND_LCD_MULTI_STRING = 30,
            SEND_LCD_BITMAP = 31;

    public IBinder remote;

    public SunmiPrinterServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void sendLCDCommand(int flag) throws RemoteException {
        Parcel data = start();
        data.writeInt(flag);
        send(SEND_LCD_COMMAND, data);
    }

    @Override
    public void printText(String text) throws RemoteException {
        Parcel data = start();
        data.writeString(text);
        send(PRINT_TEXT, data);
    }

    @Override
    public void printBitmap(Bitmap bitmap) throws RemoteException {
        Parcel data = start();
        data.writeTypedObject(bitmap, 0);
        send(PRINT_BITMAP, data);
    }

    @Override
    public void K() throws RemoteException {
        send(K, start());
    }

    @Override
    public void setAlignment(int value) throws RemoteException {
        Parcel data = start();
        data.writeInt(value);
        send(SET_ALIGNMENT, data);
    }

    @Override
    public void printColumnsString(String[] texts, int[] widths, int[] aligns) throws RemoteException {
        Parcel data = start();
        data.writeStringArray(texts);
        data.writeIntArray(widths);
        data.writeIntArray(aligns);
        send(PRINT_COLUMNS_STRING, data);
    }

    @Override
    public void q0(int value) throws RemoteException {
        Parcel data = start();
        data.writeInt(value);
        send(Q0, data);
    }

    @Override
    public void l0(String text) throws RemoteException {
        Parcel data = start();
        data.writeString(text);
        send(L0, data);
    }

    @Override
    public void h() throws RemoteException {
        send(H, start());
    }

    @Override
    public int updatePrinterState() throws RemoteException {
        return send(UPDATE_PRINTER_STATE, start());
    }

    @Override
    public void sendLCDMultiString(String[] texts, int[] sizes, InnerLcdCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeStringArray(texts);
        data.writeIntArray(sizes);
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        send(SEND_LCD_MULTI_STRING, data);
    }

    @Override
    public void sendLCDBitmap(Bitmap bitmap, InnerLcdCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeTypedObject(bitmap, 0);
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        send(SEND_LCD_BITMAP, data);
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
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.dataAvail() >= 4 ? reply.readInt() : 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
