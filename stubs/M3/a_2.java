// Stand-in for the obfuscated type M3.a_2 that app.dispatch.MultiTaskHandler uses: a binder proxy: obtains a parcel and transacts it.
package M3;

public class a_2 {
    public final android.os.IBinder remote;

    public a_2(android.os.IBinder remote) {
        this.remote = remote;
    }

    public android.os.Parcel N() {
        return android.os.Parcel.obtain();
    }

    public void j0(int code, android.os.Parcel data) throws android.os.RemoteException {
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
