// Stand-in for the obfuscated type o1.a_2 that app.serial.SerialConnection uses: hands a codec's rendered-frame callback on to a listener.
package o1;

import android.media.MediaCodec;

public final class a_2 implements MediaCodec.OnFrameRenderedListener {
    private final Object adapter;
    private final B1.l_2 listener;

    public a_2(Object adapter, B1.l_2 listener, int kind) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        listener.a(adapter, presentationTimeUs, nanoTime);
    }
}
