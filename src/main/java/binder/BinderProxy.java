/*
 * Exposes the binder held in its public field as this interface's IBinder.
 */
package binder;

import android.os.IBinder;

public final class BinderProxy implements AidlInterface
{
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
