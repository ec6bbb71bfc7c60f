// Stand-in for the obfuscated type o1.k_2 that app.serial.SerialConnection uses: queues input buffers to a codec.
package o1;

import android.media.MediaCodec;
import android.os.Bundle;

public final class k_2 {
    private final MediaCodec codec;

    public k_2(MediaCodec codec) {
        this.codec = codec;
    }

    public void c() {
    }

    public void shutdown() {
    }

    public void start() {
    }

    public void d(Bundle parameters) {
        codec.setParameters(parameters);
    }

    public void f(int index, e1.b_2 info, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, 0, 0, presentationTimeUs, flags);
    }

    public void flush() {
    }

    public void h(int index, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }
}
