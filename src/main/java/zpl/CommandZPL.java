package zpl;

import java.nio.charset.StandardCharsets;

import zpl.utility.ByteUtil;

/**
 * Commands of the ZPL printer besides ZPL labels. Settings, queries and tasks go in one frame: 1B
 * 1C, an 11-byte zero-padded ASCII name, a 2-byte type (the key for key frames), a 2-byte payload
 * length and the payload. The printer's reports come back in the same shape under the name
 * "report". The status query and the label height are ZPL.
 */
public class CommandZPL {
    private static final byte[] NO_TYPE = {0, 0};

    private static byte[] frame(String name, byte[] type, byte[] payload) {
        byte[] head = new byte[13];
        head[0] = 0x1B;
        head[1] = 0x1C;
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, head, 2, text.length);
        return ByteUtil.mergeBytes(head, type, ByteUtil.intTo2Bytes(payload.length), payload);
    }

    public static byte[] getFirmwareVersion() {
        return frame("version", NO_TYPE, new byte[0]);
    }

    public static byte[] getFirmwareVersionBeta() {
        return frame("version", ByteUtil.intTo2Bytes(1), new byte[0]);
    }

    public static byte[] getSN() {
        return frame("sn", NO_TYPE, new byte[0]);
    }

    /** ZPL's host status query; the printer answers with the PRINTER STATUS / ERRORS: text. */
    public static byte[] getPrinterStatus() {
        return "~HQES\r\n".getBytes(StandardCharsets.US_ASCII);
    }

    /** Reads count values of key, each replyLength bytes long. */
    public static byte[] commandGetKey(byte[] key, int count, int replyLength) {
        return frame("getkey", key, ByteUtil.mergeBytes(new byte[]{(byte) count}, ByteUtil.intTo2Bytes(replyLength)));
    }

    /** Writes count values of key. */
    public static byte[] commandSetKey(byte[] key, int count, byte[] value) {
        return frame("setkey", key, ByteUtil.mergeBytes(new byte[]{(byte) count}, value));
    }

    /** Runs a named printer action ("save_param_zone", "reset_printer"). */
    public static byte[] commandDoString(String action) {
        return frame("do", NO_TYPE, action.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sets a named printer variable: "name=value". */
    public static byte[] setVal(String name, String value) {
        return frame("setval", NO_TYPE, (name + "=" + value).getBytes(StandardCharsets.US_ASCII));
    }

    /** The task id as 4 ASCII digits, the form the reports carry. */
    public static byte[] getSetTaskID(int taskID) {
        return frame("taskid", NO_TYPE, ByteUtil.intToFixed4(taskID).getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] cleanMissedHitsTask() {
        return frame("cleantask", NO_TYPE, new byte[0]);
    }

    public static byte[] getReadRFID(int block, int sector, int keyType) {
        return frame("readrfid", NO_TYPE, new byte[]{(byte) block, (byte) sector, (byte) keyType});
    }

    public static byte[] getWriteRFID(int block, int sector, byte[] data) {
        return frame("writerfid", NO_TYPE, ByteUtil.mergeBytes(new byte[]{(byte) block, (byte) sector}, data));
    }

    /** ZPL's label length. */
    public static byte[] getPrintHeight(int height) {
        return ("^LL" + height + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }
}
