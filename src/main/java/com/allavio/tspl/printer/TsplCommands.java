/*
 * Builds TSPL printer commands as byte arrays. Most methods join their arguments, unchanged and
 * unchecked, into one command line ending in CR LF, then encode it with toBytes. drawText and
 * drawBlock instead place caller-supplied bytes between the quotes. prefixedData, rawBytes and
 * wrapBytes build unterminated byte sequences through ByteUtil.mergeBytes. The class holds no
 * state, so callers choose the order in which the returned arrays are sent.
 */
package com.allavio.tspl.printer;

import com.allavio.tspl.utils.ByteUtil;

class TsplCommands {

    public static byte[] erase(String x, String y, String width, String height) {
        return toBytes("ERASE " + x + "," + y + "," + width + "," + height + "\r\n");
    }

    public static byte[] reverse(String x, String y, String width, String height) {
        return toBytes("REVERSE " + x + "," + y + "," + width + "," + height + "\r\n");
    }

    public static byte[] setSize(String width, String height) {
        // Both values get " mm" appended, so width "40" and height "30" give "SIZE 40 mm,30
        // mm\r\n"; callers pass bare numbers without a unit.
        return toBytes("SIZE " + width + " mm," + height + " mm\r\n");
    }

    public static byte[] selfTest() {
        return toBytes("SELFTEST\r\n");
    }

    public static byte[] feed(String length) {
        return toBytes("FEED " + length + "\r\n");
    }

    public static byte[] limitFeed(String length) {
        return toBytes("LIMITFEED " + length + "\r\n");
    }

    public static byte[] setOffset(String offset) {
        return toBytes("OFFSET " + offset + "\r\n");
    }

    public static byte[] setSpeed(String speed) {
        return toBytes("SPEED " + speed + "\r\n");
    }

    public static byte[] setDirection(String direction) {
        return toBytes("DIRECTION " + direction + "\r\n");
    }

    public static byte[] drawEllipse(int x, int y, int width, int height, int thickness) {
        // Unlike most methods here, the arguments are ints, which are written in decimal, so
        // 10,20,100,50,2 becomes "ELLIPSE 10,20,100,50,2".
        return toBytes("ELLIPSE " + x + "," + y + "," + width + "," + height + "," + thickness + "\r\n");
    }

    public static byte[] sound(String level, String interval) {
        return toBytes("SOUND " + level + "," + interval + "\r\n");
    }

    public static byte[] setCodePage(String codePage) {
        return toBytes("CODEPAGE " + codePage + "\r\n");
    }

    public static byte[] drawMaxicode(String x, String y, String mode, String serviceClass, String country, String postalCode, String number, String content) {
        // Only content is wrapped in quotes; the seven values before it are written bare, in
        // parameter order.
        return toBytes("MAXICODE " + x + "," + y + "," + mode + "," + serviceClass + "," + country + "," + postalCode + "," + number + ",\"" + content + "\"\r\n");
    }

    public static byte[] print(String sets, String copies) {
        return toBytes("PRINT " + sets + "," + copies + "\r\n");
    }

    public static byte[] drawPdf417(int x, int y, int width, int height, String rotation, String options, String content) {
        // options is appended directly after rotation and directly before the opening quote, so
        // any separating commas must come inside options; rotation "0" with options ",E4," yields
        // "...,0,E4,\"data\"".
        return toBytes("PDF417 " + x + "," + y + "," + width + "," + height + "," + rotation + options + "\"" + content + "\"\r\n");
    }

    public static byte[] setDensity(String density) {
        return toBytes("DENSITY " + density + "\r\n");
    }

    public static byte[] cut() {
        return toBytes("CUT\r\n");
    }

    public static byte[] drawBar(String x, String y, String width, String height) {
        return toBytes("BAR " + x + "," + y + "," + width + "," + height + "\r\n");
    }

    public static byte[] drawBox(String x, String y, String xEnd, String yEnd, String thickness) {
        return toBytes("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness + "\r\n");
    }

    public static byte[] drawText(String x, String y, String font, String rotation, String xScale, String yScale, int alignment, byte[] content) {
        // font is quoted but alignment is written bare. content is inserted as raw bytes, so its
        // encoding is whatever the caller chose rather than the default charset used for the rest
        // of the line.
        return ByteUtil.mergeBytes(toBytes("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xScale + "," + yScale + "," + alignment + ",\""), content, toBytes("\"\r\n"));
    }

    public static byte[] drawQrCode(String x, String y, String eccLevel, String cellWidth, String mode, String rotation, String content) {
        return toBytes("QRCODE " + x + "," + y + "," + eccLevel + "," + cellWidth + "," + mode + "," + rotation + ",\"" + content + "\"\r\n");
    }

    public static byte[] drawDataMatrix(String x, String y, String width, String height, String moduleSize, String rows, String columns, String content) {
        return toBytes("DMATRIX " + x + "," + y + "," + width + "," + height + "," + moduleSize + "," + rows + "," + columns + ",\"" + content + "\"\r\n");
    }

    public static byte[] drawBarcode(String x, String y, String codeType, String height, String humanReadable, String rotation, String narrow, String wide, String content) {
        return toBytes("BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + humanReadable + "," + rotation + "," + narrow + "," + wide + ",\"" + content + "\"\r\n");
    }

    public static byte[] setGap(String gap, String offset) {
        return toBytes("GAP " + gap + "," + offset + "\r\n");
    }

    public static byte[] drawBline(int height, int offset) {
        return toBytes("BLINE " + height + "," + offset + "\r\n");
    }

    public static byte[] backFeed(int length) {
        return toBytes("BACKFEED " + length + "\r\n");
    }

    public static byte[] cls() {
        return toBytes("CLS\r\n");
    }

    public static byte[] quotedArgs(String x, String y, String content) {
        // No command keyword is written, only "x,y,\"content\"\r\n", so a keyword has to be sent
        // ahead of these bytes.
        return toBytes("" + x + "," + y + ",\"" + content + "\"\r\n");
    }

    // command byte, header, payload length byte, payload
    public static byte[] prefixedData(byte[] header, int command, byte[] payload) {
        // Casting payload.length to byte keeps only its low 8 bits, so a 300-byte payload is
        // announced as 44. The leading empty array contributes nothing.
        return ByteUtil.mergeBytes(new byte[]{}, new byte[]{(byte) command}, header, new byte[]{(byte) payload.length}, payload);
    }

    public static byte[] rawBytes(String text) {
        // The text is encoded with the platform default charset and gets no CR LF, unlike the
        // command builders.
        return ByteUtil.mergeBytes(new byte[]{}, text.getBytes(), new byte[]{});
    }

    public static byte[] wrapBytes(byte[] data, int prefix, int suffix) {
        // prefix and suffix are each cut to their low 8 bits, so 0x1B2 is written as 0xB2.
        return ByteUtil.mergeBytes(new byte[]{}, new byte[]{(byte) prefix}, data, new byte[]{(byte) suffix});
    }

    /**
     * The no-argument getBytes uses the platform default charset, so non-ASCII arguments can
     * encode differently from machine to machine. Any exception yields null instead of being
     * thrown to the caller.
     */
    private static byte[] toBytes(String command) {
        try {
            return command.getBytes();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] home() {
        return toBytes("HOME\r\n");
    }

    public static byte[] formFeed() {
        return toBytes("FORMFEED\r\n");
    }

    public static byte[] setBold(int bold) {
        return toBytes("BOLD " + bold + "\r\n");
    }

    public static byte[] setWatermark(int watermark) {
        return toBytes("WATERMARK " + watermark + "\r\n");
    }

    public static byte[] setReference(String x, String y) {
        return toBytes("REFERENCE " + x + "," + y + "\r\n");
    }

    public static byte[] drawCircle(int x, int y, int diameter, int thickness) {
        return toBytes("CIRCLE " + x + "," + y + "," + diameter + "," + thickness + "\r\n");
    }

    public static byte[] drawBlock(int x, int y, int width, int height, int font, int rotation, int xScale, int yScale, int space, int alignment, byte[] content) {
        // font is an int here but is still written inside quotes, so font 3 yields "\"3\"". As in
        // drawText, content is placed raw between the quotes.
        return ByteUtil.mergeBytes(toBytes("BLOCK " + x + "," + y + "," + width + "," + height + ",\"" + font + "\"," + rotation + "," + xScale + "," + yScale + "," + space + "," + alignment + ",\""), content, toBytes("\"\r\n"));
    }
}
