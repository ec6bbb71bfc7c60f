// Stand-in for the obfuscated listener that app.serial.SerialConnection sets on a codec: hands its rendered-frame
// callback on to a listener.
package media;

import android.media.MediaCodec;

public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    private final Object adapter;
    private final OnFrameRenderedListener listener;

    public FrameRenderedForwarder(Object adapter, OnFrameRenderedListener listener, int kind) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        listener.onFrameRendered(adapter, presentationTimeUs, nanoTime);
    }
}
