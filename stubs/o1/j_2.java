// Stand-in for the obfuscated type o1.j_2 that app.serial.SerialConnection uses: a media codec adapter; SerialConnection of kind 3 implements it.
package o1;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface j_2 {
    void i(int index);

    int s(MediaCodec.BufferInfo info);

    void release();

    int q();

    MediaFormat l();

    ByteBuffer D(int index);

    void A(Surface surface);

    void G(ArrayList<String> names);

    void I(ArrayList<String> names);

    void d(Bundle parameters);

    void f(int index, e1.b_2 info, long presentationTimeUs, int flags);

    void flush();

    void h(int index, int size, long presentationTimeUs, int flags);

    void m();

    void n(m1.b_2 task);

    void o(B1.l_2 listener, Handler handler);

    void p(int index, long renderTimestampNs);

    void v(int mode);

    boolean w(support.CodecListener listener);

    ByteBuffer z(int index);
}
