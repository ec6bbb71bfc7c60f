package com.allavio.esc.utils;

import java.io.ByteArrayOutputStream;

public class ByteUtil {
    /** "1B 40 0A": two hex digits a byte, upper case, separated by spaces. */
    public static String byteToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** The low two bytes of value, low byte first. */
    public static byte[] intTo2BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] mergeBytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
