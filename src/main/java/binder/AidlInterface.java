package binder;

/** A binder interface: the object behind it. */
public interface AidlInterface extends android.os.IInterface {
    @Override
    android.os.IBinder asBinder();
}
