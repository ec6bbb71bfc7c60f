// Stand-in for the printer SDK's main-thread handler of a serial connection (vendor SDK, not served).
package handlers;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler extends Handler {
    public final Object connection;

    public MainThreadHandler(Object connection, Looper looper, int kind) {
        super(looper);
        this.connection = connection;
    }
}
