// Stand-in for the Vanstone app SDK's printer handler proxy (obfuscated): the printer calls, sent over the SDK service's binder.
package vanstone.sdk;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class PrinterHandlerProxy implements IInterface {
    public static final String DESCRIPTOR = "com.vanstone.appsdk.api.printer.PrinterHandler";
    public static final int OPEN = 1, STATUS = 2, INIT = 3, PREPARE_TEXT = 4, APPEND_TEXT = 5,
            LEFT_MARGIN = 6, BITMAP = 7, START = 8;

    public final IBinder remote;

    public PrinterHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public int openPrinter() throws RemoteException { return call(OPEN, null); }

    public int printerStatus() throws RemoteException { return call(STATUS, null); }

    public int initPrinter() throws RemoteException { return call(INIT, null); }

    public int prepareText() throws RemoteException { return call(PREPARE_TEXT, null); }

    /** Text queued after prepareText, printed by startPrint (ReceiptText.append). */
    public int appendText(String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeString(text);
        return call(APPEND_TEXT, data);
    }

    public int setLeftMargin(short dots) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInt(dots);
        return call(LEFT_MARGIN, data);
    }

    public int printBitmap(Bitmap bitmap) throws RemoteException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Parcel data = Parcel.obtain();
        data.writeInt(width);
        data.writeInt(height);
        data.writeIntArray(pixels);
        return call(BITMAP, data);
    }

    public int startPrint() throws RemoteException { return call(START, null); }

    /** One transaction: the token, then the arguments (if any), then the int the service answers. */
    private int call(int code, Parcel arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (arguments != null) {
                data.appendFrom(arguments, 0, arguments.dataSize());
            }
            // The boolean that transact returns is ignored, so a code the service does not handle
            // still goes on to read the reply, where generated AIDL proxies first fall back on a
            // default implementation if one is set.
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            if (arguments != null) arguments.recycle();
            reply.recycle();
            data.recycle();
        }
    }
}
