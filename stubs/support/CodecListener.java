// Stand-in for an obfuscated merged class, here the listener that app.serial.SerialConnection hands to a codec
// callback (media.CodecCallback); no member of it is used.
package support;

public final class CodecListener {
    public final int kind;

    public CodecListener(int kind) {
        this.kind = kind;
    }
}
