package compat;

import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Passes the arguments straight to the platform SessionConfiguration constructor in the same
 * order.
 */
public abstract class SessionConfigurations {
    public static
    SessionConfiguration createSessionConfiguration(
        final int mode,
        final ArrayList outputs,
        final Executor executor,
        final CaptureSessionStateCallback listener
    ) {
        return new SessionConfiguration(mode, outputs, executor, listener);
    }
}
