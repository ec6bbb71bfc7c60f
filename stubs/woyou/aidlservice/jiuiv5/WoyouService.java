// Stand-in for the Sunmi printer service, another program on Sunmi devices (package woyou.aidlservice.jiuiv5):
// the binder bound for its IWoyouService intent. It keeps every call it is sent and answers LCD callbacks.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerLcdCallback;
import com.sunmi.peripheral.printer.SunmiPrinterServiceProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the Sunmi printer service, which drives the printer and customer display, this binder
 * prints and shows nothing: it only records each call it knows in received and answers it.
 */
public class WoyouService extends Binder {
    /** Each call received, as "name(arguments)", oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** What the printer state call answers (1 = ready). */
    public volatile int state = 1;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(SunmiPrinterServiceProxy.DESCRIPTOR);
        IBinder callback = null;
        String args;
        switch (code) {
            case 4:
                data.readStrongBinder();
                args = "";
                break;
            case 11:
                args = hex(data.createByteArray());
                data.readStrongBinder();
                break;
            case SunmiPrinterServiceProxy.SEND_LCD_COMMAND:
            case SunmiPrinterServiceProxy.SET_ALIGNMENT:
            case SunmiPrinterServiceProxy.Q0:
                args = String.valueOf(data.readInt());
                break;
            case SunmiPrinterServiceProxy.PRINT_TEXT:
            case SunmiPrinterServiceProxy.L0:
                args = "\"" + data.readString().replace("\n", "\\n") + "\"";
                break;
            case SunmiPrinterServiceProxy.PRINT_BITMAP:
                args = bitmap(data.readTypedObject(Bitmap.CREATOR));
                break;
            case SunmiPrinterServiceProxy.PRINT_COLUMNS_STRING:
                args = Arrays.toString(data.createStringArray()) + ", " + Arrays.toString(data.createIntArray()) + ", "
                        + Arrays.toString(data.createIntArray());
                break;
            case SunmiPrinterServiceProxy.SEND_LCD_MULTI_STRING:
                args = Arrays.toString(data.createStringArray()) + ", " + Arrays.toString(data.createIntArray());
                callback = data.readStrongBinder();
                break;
            case SunmiPrinterServiceProxy.SEND_LCD_BITMAP:
                args = bitmap(data.readTypedObject(Bitmap.CREATOR));
                callback = data.readStrongBinder();
                break;
            case SunmiPrinterServiceProxy.K:
            case SunmiPrinterServiceProxy.H:
            case SunmiPrinterServiceProxy.UPDATE_PRINTER_STATE:
                args = "";
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        received.add(name(code) + "(" + args + ")");
        reply.writeNoException();
        // The state answer is whatever the state field holds, 1 unless it is set, not a reading of
        // any printer.
        if (code == SunmiPrinterServiceProxy.UPDATE_PRINTER_STATE) {
            reply.writeInt(state);
        }
        // A callback sent with an LCD string or bitmap call is told at once that the command
        // succeeded (1, read as true), though no display was driven.
        if (callback != null) {
            Parcel result = Parcel.obtain();
            try {
                result.writeInterfaceToken(InnerLcdCallback.DESCRIPTOR);
                result.writeInt(1);
                callback.transact(InnerLcdCallback.ON_RUN_RESULT, result, null, FLAG_ONEWAY);
            } finally {
                result.recycle();
            }
        }
        return true;
    }

    private static String name(int code) {
        switch (code) {
            case SunmiPrinterServiceProxy.SEND_LCD_COMMAND: return "sendLCDCommand";
            case SunmiPrinterServiceProxy.PRINT_TEXT: return "printText";
            case SunmiPrinterServiceProxy.PRINT_BITMAP: return "printBitmap";
            case SunmiPrinterServiceProxy.K: return "K";
            case SunmiPrinterServiceProxy.SET_ALIGNMENT: return "setAlignment";
            case SunmiPrinterServiceProxy.PRINT_COLUMNS_STRING: return "printColumnsString";
            case SunmiPrinterServiceProxy.Q0: return "q0";
            case SunmiPrinterServiceProxy.L0: return "l0";
            case SunmiPrinterServiceProxy.H: return "h";
            case SunmiPrinterServiceProxy.UPDATE_PRINTER_STATE: return "updatePrinterState";
            case SunmiPrinterServiceProxy.SEND_LCD_MULTI_STRING: return "sendLCDMultiString";
            case SunmiPrinterServiceProxy.SEND_LCD_BITMAP: return "sendLCDBitmap";
            default: return String.valueOf(code);
        }
    }

    private static String bitmap(Bitmap bitmap) {
        return bitmap == null ? "null" : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder("bytes");
        for (byte b : bytes) {
            text.append(String.format(" %02x", b));
        }
        return text.toString();
    }
}
