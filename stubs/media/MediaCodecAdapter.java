// Stand-in for the obfuscated media codec adapter type that app.serial.SerialConnection of kind 3 implements.
package media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface MediaCodecAdapter {
    void releaseOutputBuffer(int index);

    int dequeueOutputBufferIndex(MediaCodec.BufferInfo info);

    void release();

    int dequeueInputBufferIndex();

    MediaFormat getOutputFormat();

    ByteBuffer getOutputBuffer(int index);

    void setOutputSurface(Surface surface);

    void subscribeToVendorParameters(ArrayList<String> names);

    void unsubscribeFromVendorParameters(ArrayList<String> names);

    void setParameters(Bundle parameters);

    void queueSecureInputBuffer(int index, CryptoInfo info, long presentationTimeUs, int flags);

    void flush();

    void queueInputBuffer(int index, int size, long presentationTimeUs, int flags);

    void detachOutputSurface();

    void runCodecTask(CodecTask task);

    void setOnFrameRenderedListener(OnFrameRenderedListener listener, Handler handler);

    void releaseOutputBuffer(int index, long renderTimestampNs);

    void setVideoScalingMode(int mode);

    boolean registerOnBufferAvailableListener(support.CodecListener listener);

    ByteBuffer getInputBuffer(int index);
}
