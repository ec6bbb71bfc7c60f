// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a binder proxy: obtains a
// parcel and transacts it.
package gms;

public class BaseProxy {
    public final android.os.IBinder remote;

    public BaseProxy(android.os.IBinder remote) {
        this.remote = remote;
    }

    public android.os.Parcel obtainData() {
        return android.os.Parcel.obtain();
    }

    public void transact(int code, android.os.Parcel data) throws android.os.RemoteException {
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
