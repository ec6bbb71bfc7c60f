// Stand-in for the obfuscated buffer enqueuer that app.serial.SerialConnection uses: queues input buffers to a codec.
package media;

import android.media.MediaCodec;
import android.os.Bundle;

public final class BufferEnqueuer {
    private final MediaCodec codec;

    public BufferEnqueuer(MediaCodec codec) {
        this.codec = codec;
    }

    public void maybeThrowException() {
    }

    public void shutdown() {
    }

    public void start() {
    }

    public void setParameters(Bundle parameters) {
        codec.setParameters(parameters);
    }

    /**
     * Ignores the crypto info and queues a plain empty buffer, not
     * MediaCodec.queueSecureInputBuffer.
     */
    public void queueSecureInputBuffer(int index, CryptoInfo info, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, 0, 0, presentationTimeUs, flags);
    }

    public void flush() {
    }

    public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }
}
