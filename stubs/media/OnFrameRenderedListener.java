// Stand-in for the obfuscated listener of rendered frames that app.serial.SerialConnection takes.
package media;

public interface OnFrameRenderedListener {
    void onFrameRendered(Object adapter, long presentationTimeUs, long nanoTime);
}
