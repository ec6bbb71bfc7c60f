// Stand-in for the obfuscated type o1.e_2 that app.serial.SerialConnection uses: a codec callback that queues the indexes, buffer infos and formats the codec reports.
package o1;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;

public final class e_2 extends MediaCodec.Callback {
    /** A ring of ints: a head, b tail, c mask, d the slots. */
    public static final class Ring {
        public int a;
        public int b;
        public int c = 15;
        public Object d = new int[16];

        void add(int value) {
            int[] slots = (int[]) d;
            slots[b] = value;
            b = (b + 1) & c;
        }

        void clear() {
            a = b;
        }
    }

    public final Object a = new Object();
    public final HandlerThread b;
    public Handler c;
    public final Ring d = new Ring();
    public final Ring e = new Ring();
    public final ArrayDeque<Object> f = new ArrayDeque<>();
    public final ArrayDeque<Object> g = new ArrayDeque<>();
    public MediaFormat h;
    public long l;
    public boolean m;
    public support.CodecListener o;
    private IllegalStateException error;

    public e_2(HandlerThread thread) {
        this.b = thread;
    }

    /** Drops what was queued (a flush). */
    public void a() {
        d.clear();
        e.clear();
        f.clear();
        g.clear();
    }

    /** Throws the codec's pending error, once. */
    public void b() {
        IllegalStateException pending = error;
        error = null;
        if (pending != null) throw pending;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        synchronized (a) {
            d.add(index);
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        synchronized (a) {
            e.add(index);
            f.add(info);
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        synchronized (a) {
            error = e;
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        synchronized (a) {
            e.add(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
            g.add(format);
        }
    }
}
