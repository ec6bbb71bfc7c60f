/*
 * Abstract origin base that carries one publicly assignable ByteArrayOrigin field, which stays
 * null until something sets it.
 */
package app.bytes;

import base.OriginBase;

public abstract class OriginHolder extends OriginBase {

    public ByteArrayOrigin origin;
}
