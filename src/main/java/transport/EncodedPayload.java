/*
 * Pairs an Encoding with raw bytes; equality goes by encoding and array contents rather than array
 * identity.
 */
package transport;

import java.util.Arrays;

import event.Encoding;

/**
 * An event's bytes and the encoding they are in.
 */
public final class EncodedPayload {
    public final Encoding encoding;
    public final byte[] bytes;

    public EncodedPayload(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EncodedPayload)) return false;
        EncodedPayload that = (EncodedPayload) o;
        return encoding.equals(that.encoding) && Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        // Multiplies the encoding hash by 1000003 and XORs in the content hash, so equal payloads
        // hash alike.
        return encoding.hashCode() * 1000003 ^ Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Leaves the bytes out of the text.
        return "EncodedPayload{encoding=" + encoding + ", bytes=[...]}";
    }
}
