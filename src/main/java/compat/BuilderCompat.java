package compat;

import android.app.ActivityOptions;
import android.content.Context;
import android.credentials.ClearCredentialStateRequest;
import android.media.AudioTrack;
import android.os.Bundle;
import android.window.BackEvent;

/**
 * Thin wrappers that pass arguments to platform builders and constructors.
 */
public abstract class BuilderCompat {
    public static
    void setAudioContext(
        final AudioTrack.Builder builder,
        final Context context
    ) {
        builder.setContext(
            context
        );
    }

    public static
    ActivityOptions setBackgroundStartMode(final ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(
            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
        );
    }

    public static
    ClearCredentialStateRequest createClearCredentialRequest(final Bundle data) {
        return new ClearCredentialStateRequest(
            data
        );
    }

    public static
    void noop() {}

    /**
     * Parameter order differs from the BackEvent constructor: edge comes first here but last
     * there.
     */
    public static
    BackEvent createBackEvent(final int edge,
                              final float touchX,
                              final float touchY,
                              final float progress) {
        return new BackEvent(
            touchX,
            touchY,
            progress,
            edge
        );
    }
}
