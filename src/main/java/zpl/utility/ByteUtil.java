package zpl.utility;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the ZPL SDK's key/value frames, on top of com.allavio.esc.utils.ByteUtil (whose
 * mergeBytes is used here too). Two-byte values and the plain four-byte value are little-endian;
 * the "H" variant and the IP address value are big-endian (high byte first).
 */
public class ByteUtil extends com.allavio.esc.utils.ByteUtil {

    public static byte[] intTo2Bytes(int value) {
        return intTo2BytesL(value);
    }

    public static int byteArray2ToInt(byte[] bytes, int off) {
        return (bytes[off] & 0xFF) | (bytes[off + 1] & 0xFF) << 8;
    }

    public static int byteArray4ToInt(byte[] bytes, int off) {
        return (bytes[off] & 0xFF) | (bytes[off + 1] & 0xFF) << 8
                | (bytes[off + 2] & 0xFF) << 16 | (bytes[off + 3] & 0xFF) << 24;
    }

    public static int byteArray4ToIntH(byte[] bytes, int off) {
        return (bytes[off] & 0xFF) << 24 | (bytes[off + 1] & 0xFF) << 16
                | (bytes[off + 2] & 0xFF) << 8 | (bytes[off + 3] & 0xFF);
    }

    /** The first four bytes, high byte first: {192, 168, 1, 5} gives 0xC0A80105. */
    public static int byteTOInt(byte[] bytes) {
        return byteArray4ToIntH(bytes, 0);
    }

    public static String ipIntToString(int ip) {
        return (ip >>> 24) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip & 0xFF);
    }

    /** "192.168.1.5" gives {192, 168, 1, 5}, the order byteTOInt reads. */
    public static byte[] ipToBytes(String ip) {
        String[] parts = ip.trim().split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4 && i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    /** The text before the first byte given in hex by end ("00": a zero-terminated string). */
    public static String subStartByte(byte[] bytes, String end) {
        byte stop = (byte) Integer.parseInt(end, 16);
        int length = 0;
        while (length < bytes.length && bytes[length] != stop) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /** The text's UTF-8 bytes in a zero-padded array of len bytes, cut at len. */
    public static byte[] strToByte(String text, int len) {
        byte[] src = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[len];
        System.arraycopy(src, 0, bytes, 0, Math.min(len, src.length));
        return bytes;
    }

    public static String byteToString(byte[] bytes, int off, int len) {
        return new String(bytes, off, len, StandardCharsets.US_ASCII);
    }

    /** The index of type in modes (case ignored), or 0 (no encryption) when it is not there. */
    public static int getStaEncryptionIndex(String type, String[] modes) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return 0;
    }

    /** 7 gives "0007". */
    public static String intToFixed4(int value) {
        return String.format(java.util.Locale.US, "%04d", value);
    }
}
