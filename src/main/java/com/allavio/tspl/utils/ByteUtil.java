package com.allavio.tspl.utils;

import java.io.ByteArrayOutputStream;

public class ByteUtil {
    /** The low two bytes of value, low byte first. */
    public static byte[] intTo2BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** The four bytes of value, low byte first. */
    public static byte[] intTo4BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] mergeBytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
