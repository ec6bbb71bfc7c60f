/*
 * Wraps a non-null byte array as an origin value, and the constructor throws NullPointerException
 * naming origin when given null. toString shows the array's type and identity hash, not its bytes.
 */
package app.bytes;

import base.OriginBase;

import java.util.Objects;

public final class ByteArrayOrigin extends OriginBase {

    public final Object origin;

    public ByteArrayOrigin(byte[] origin) {
        this.origin = Objects.requireNonNull(origin, "origin");
    }

    @Override
    public final String toString() {
        return ByteArrayOrigin.class.getSimpleName() + '[' + origin.toString() + ']';
    }
}
