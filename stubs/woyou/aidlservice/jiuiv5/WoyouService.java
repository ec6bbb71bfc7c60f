// Stand-in for the Sunmi printer service, another program on Sunmi devices (package woyou.aidlservice.jiuiv5):
// the binder bound for its IWoyouService intent. It keeps every call it is sent and answers LCD callbacks.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerLcdCallback;
import com.sunmi.peripheral.printer.g_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WoyouService extends Binder {
    /** Each call received, as "name(arguments)", oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** What the printer state call answers (1 = ready). */
    public volatile int state = 1;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(g_2.DESCRIPTOR);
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
            case g_2.N0:
            case g_2.P0:
            case g_2.Q0:
                args = String.valueOf(data.readInt());
                break;
            case g_2.K0:
            case g_2.L0:
                args = "\"" + data.readString().replace("\n", "\\n") + "\"";
                break;
            case g_2.N:
                args = bitmap(data.readTypedObject(Bitmap.CREATOR));
                break;
            case g_2.J0:
                args = Arrays.toString(data.createStringArray()) + ", " + Arrays.toString(data.createIntArray()) + ", "
                        + Arrays.toString(data.createIntArray());
                break;
            case g_2.O0:
                args = Arrays.toString(data.createStringArray()) + ", " + Arrays.toString(data.createIntArray());
                callback = data.readStrongBinder();
                break;
            case g_2.M0:
                args = bitmap(data.readTypedObject(Bitmap.CREATOR));
                callback = data.readStrongBinder();
                break;
            case g_2.K:
            case g_2.H:
            case g_2.R0:
                args = "";
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        received.add(name(code) + "(" + args + ")");
        reply.writeNoException();
        if (code == g_2.R0) {
            reply.writeInt(state);
        }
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
            case g_2.N0: return "n0";
            case g_2.K0: return "k0";
            case g_2.N: return "N";
            case g_2.K: return "K";
            case g_2.P0: return "p0";
            case g_2.J0: return "j0";
            case g_2.Q0: return "q0";
            case g_2.L0: return "l0";
            case g_2.H: return "h";
            case g_2.R0: return "r0";
            case g_2.O0: return "o0";
            case g_2.M0: return "m0";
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
