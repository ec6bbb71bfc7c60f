package com.allavio.tspl.utils;

/**
 * The byte helpers of com.allavio.esc.utils.ByteUtil, and the four-byte value TSPL also needs.
 */
public class ByteUtil extends com.allavio.esc.utils.ByteUtil {
    /** The four bytes of value, low byte first. */
    public static byte[] intTo4BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
