// Stand-in for the obfuscated type h3.d_2 that app.serial.SerialConnection uses: the codecs registered with a loudness controller.
package h3;

import android.media.MediaCodec;

import java.util.HashSet;

public final class d_2 {
    public final Object b = new HashSet<MediaCodec>();
    public Object c;

    public void A(MediaCodec codec) {
        ((HashSet<?>) b).remove(codec);
    }
}
