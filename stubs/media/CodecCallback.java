// Stand-in for the obfuscated codec callback that app.serial.SerialConnection uses: queues the indexes, buffer infos
// and formats the codec reports.
package media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;

public final class CodecCallback extends MediaCodec.Callback {
    /** A ring of ints: its head, its tail, the index mask and the slots. */
    public static final class IntRing {
        public int head;
        public int tail;
        public int mask = 15;
        public Object elements = new int[16];

        /**
         * Never grows: after sixteen unread values the tail wraps onto slots still in use, whereas
         * Media3's IntArrayQueue doubles its array when it is full.
         */
        void add(int value) {
            int[] slots = (int[]) elements;
            slots[tail] = value;
            tail = (tail + 1) & mask;
        }

        void clear() {
            head = tail;
        }
    }

    public final Object lock = new Object();
    public final HandlerThread callbackThread;
    public Handler handler;
    public final IntRing availableInputBuffers = new IntRing();
    public final IntRing availableOutputBuffers = new IntRing();
    public final ArrayDeque<Object> bufferInfos = new ArrayDeque<>();
    public final ArrayDeque<Object> formats = new ArrayDeque<>();
    public MediaFormat currentFormat;
    public long pendingFlushCount;
    public boolean shutDown;
    public support.CodecListener onBufferAvailableListener;
    private IllegalStateException error;

    public CodecCallback(HandlerThread thread) {
        this.callbackThread = thread;
    }

    /** Drops what was queued (a flush). */
    public void flushQueues() {
        availableInputBuffers.clear();
        availableOutputBuffers.clear();
        bufferInfos.clear();
        formats.clear();
    }

    /** Throws the codec's pending error, once. */
    public void maybeThrowException() {
        IllegalStateException pending = error;
        error = null;
        if (pending != null) throw pending;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        synchronized (lock) {
            availableInputBuffers.add(index);
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        synchronized (lock) {
            availableOutputBuffers.add(index);
            bufferInfos.add(info);
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        synchronized (lock) {
            error = e;
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        synchronized (lock) {
            availableOutputBuffers.add(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
            formats.add(format);
        }
    }
}
