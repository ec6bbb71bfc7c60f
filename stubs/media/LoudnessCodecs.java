// Stand-in for the obfuscated holder of the codecs registered with a loudness controller, as
// app.serial.SerialConnection uses it.
package media;

import android.media.MediaCodec;

import java.util.HashSet;

public final class LoudnessCodecs {
    public final Object codecs = new HashSet<MediaCodec>();
    public Object controller;

    public void unregister(MediaCodec codec) {
        ((HashSet<?>) codecs).remove(codec);
    }
}
