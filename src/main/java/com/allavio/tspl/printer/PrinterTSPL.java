package com.allavio.tspl.printer;

import static com.allavio.tspl.constant.PrinterConst.COMMA;
import static com.allavio.tspl.constant.PrinterConst.END;
import static com.allavio.tspl.constant.PrinterConst.ESCAPE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allavio.tspl.connect.BaseOperator;
import com.allavio.tspl.constant.PrinterConst;
import com.allavio.tspl.constant.PrinterConst.PrintCMD;
import com.allavio.tspl.log.Log;
import com.allavio.tspl.utils.ByteUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds printer commands and sends them through one BaseOperator. Strings are encoded with the
 * current language charset. Write methods pass on writeData's result: 1 on success, 0 if the write
 * failed, -1 if there is no operator. Static fields here are shared by every instance.
 */
public class PrinterTSPL implements Serializable {

    /**
     * Charset used for every string sent to the printer. Both setLanguageEncode and codepage
     * replace it.
     */
    private String language = "GBK";
    private String printerTag;
    private BaseOperator operator;
    private static String portTypeName = "";
    /**
     * codepage() tests this with String.contains, so any id found anywhere in this text counts as
     * supported. For example, "Chinese" matches.
     */
    private static String supportedCodepages = "Default,Chinese Simplified";

    /**
     * Same values as the matching fields in Constants.
     */
    public static final int STATUS_OK = 0;

    public static final int STATUS_NOPAPER = 2; //Paper has run out.

    public static final int STATUS_COVER_OPENED = 1; //Cover opened state.

    public static final int STATUS_OVER_HEATING = 3; //Print head overheated.

    public static final int STATUS_PRINTING = 4; // printing

    public static final int STATUS_DISCONNECT = -1; // disconnected

    public static final int STATUS_TIMEOUT = -2; // Timeout
    /**
     * Static, so every instance reports the same value from isOpened.
     */
    private static boolean opened;
    /**
     * Passed to readData when reading the serial number. Static, so it is shared by all instances.
     */
    private static long readTimeout = 2000;

    /**
     * The constructor requires two parameters, the first one is the Operator which you wanted to
     * use, then the second one should be the tag of this printer.
     */
    public PrinterTSPL(BaseOperator operator, String tag) {
        // Not checked here. With a null operator every write returns -1 and every read returns
        // null.
        this.operator = operator;
        printerTag = tag;
        opened = operator != null && operator.isConnect();
    }

    /**
     * Cleaning the data receiving buffer. <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.cleanReadBuff();
     * </pre>
     *
     * </blockquote>
     */
    public void cleanReadBuff() {
        // Drains stale replies so that the next query reads only its own answer. The loop stops at
        // the first read that returns an empty array or null.
        while (true) {
            byte[] ret = readData(50);
            if(ret == null || ret.length == 0)
                break;
        }
    }

    /**
     * Sending a string to the printer, encoded with the current language encoding. <p>
     * <b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printData("TEXT 0,0,\"0\",0,1,1,\"some text here\"\r\n");
     * </pre>
     *
     * </blockquote>
     *
     * @param data
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     * @throws UnsupportedEncodingException
     */
    public int printData(String data) throws UnsupportedEncodingException {
        // Throws UnsupportedEncodingException if the charset set through setLanguageEncode or
        // codepage is unknown.
        return writeData(data.getBytes(language));
    }

    /**
     * Set the black mark position.
     *
     * @param position <b>1:</b> Left 1 position <b>2:</b> Right 1 position
     *                 <b>3:</b> Left 2 position <b>4:</b> Right 2 position
     */
    public boolean setBlackPosition(int position) {

        byte p;
        // A write that fails (0) or has no operator (-1) aborts.
        if (writeData(TsplCommands.rawBytes(PrinterConst.DoKey.UNLOCK_PARA)) <= 0)
            return false;

        // Any position outside 1 to 4 returns false after SAVE_PARAM_ZONE, which ends the unlock
        // already sent.
        switch (position) {
            case 1:
                p = (byte) 0x07;
                break;
            case 2:
                p = (byte) 0x08;
                break;
            case 3:
                p = (byte) 0x0D;
                break;
            case 4:
                p = (byte) 0x0E;
                break;
            default:
                writeData(TsplCommands.rawBytes(PrinterConst.DoKey.SAVE_PARAM_ZONE));
                return false;
        }
        // The key is sent as two bytes from intTo2BytesL, followed by the single byte chosen
        // above.
        if (writeData(TsplCommands.prefixedData(ByteUtil.intTo2BytesL(PrinterConst.SetKey.SET_BLACK),
                1,
                new byte[]{p})) <= 0)
            return false;
        // The order is unlock, then the value, then SAVE_PARAM_ZONE.
        if (writeData(TsplCommands.rawBytes(PrinterConst.DoKey.SAVE_PARAM_ZONE)) <= 0)
            return false;

        return true;
    }

    /**
     * Setting language encoding type. <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.setLanguageEncode("GBK");
     * </pre>
     *
     * </blockquote>
     *
     * @param encode
     */
    public void setLanguageEncode(String encode) {
        // Not checked here. An unknown name fails later, as UnsupportedEncodingException or as
        // null bytes from getContentBytes.
        language = encode;
    }

    /**
     * Writing raw bytes to the printer. <p>
     * <b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.writeData(rawBytes);
     * </pre>
     *
     * </blockquote>
     *
     * @param data
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int writeData(byte[] data) {
        // Callers tell "< 0" (no operator) apart from 0 (the operator reported a failed write).
        if (isOperatorReady()) {
            boolean ret = operator.writeData(data);
            return ret ? 1 : 0;
        } else {
            return -1;
        }
    }

    /**
     * Reading data from printer.
     *
     * @param timeout the amount of time to wait for data to be read.
     * @return the data read, or null if there is no operator or reading failed.
     */
    public byte[] readData(long timeout) {
        // Exceptions from the operator are swallowed, so a read failure and a missing operator
        // both give null.
        try {
            if (isOperatorReady())
                return operator.readData(timeout);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Sends the header "BITMAP x,y,w,h,mode," and the image bytes as two writes. Only the second
     * write's result is returned.
     */
    private int writeBitmap(String x, String y, String w, String h, String mode, byte[] bytes,
                             boolean isReversal) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        builder.append("BITMAP ").append(x).append(COMMA).append(y).append(COMMA);
        builder.append(w).append(COMMA).append(h).append(COMMA).append(mode).append(COMMA);
        byte[] cmdHeader = builder.toString().getBytes(language);
        writeData(cmdHeader);
        // The inversion happens in place, so the caller's array is changed. The compound ^=
        // narrows back to byte, which flips all eight bits: 0x0F becomes 0xF0.
        if(isReversal)
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= 0xFFFFFFFF;
            }
        return writeData(bytes);
    }

    private byte[] toBitmapBytes(Bitmap bitmap, byte halType, byte methodType) {
            return formatBitmap(bitmap,halType,methodType);
    }

    /**
     * When isCompressedBmp is true, sends mode 16, then a four-byte length, then the LZO data.
     * When it is false, sends mode 0 and the raw bytes. Header write results are ignored.
     */
    private int writeCompressedBitmap(String x, String y, String w, String h, byte[] bytes,
                                      boolean isReversal, boolean isCompressedBmp) throws UnsupportedEncodingException {

        StringBuilder builder = new StringBuilder();
        builder.append("BITMAP ").append(x).append(COMMA).append(y).append(COMMA);
        builder.append(w).append(COMMA).append(h).append(",16,");
        String printData = builder.toString();
        byte[] bitmapData;
        if(isCompressedBmp){
            writeData(printData.getBytes(language));
            // Inversion runs before compression, so it is the inverted bits that get compressed.
            if (isReversal)
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] ^= 0xFFFFFFFF;

            LZO_Compress.LZOCompress lzo = new LZO_Compress.LZOCompress();
            // The output buffer is twice the input size. outDataSize[0] receives the compressed
            // length.
            byte outData[] = new byte[bytes.length * 2];
            byte workData[] = new byte[64000];
            int outDataSize[] = new int[1];
            lzo.lzoCompressData(bytes, bytes.length, outData, outDataSize, workData);
            // Copies to the exact compressed length, so the unused tail of outData is never sent.
            bitmapData = new byte[outDataSize[0]];
            System.arraycopy(outData, 0, bitmapData, 0, outDataSize[0]);
            // The length must come between the header and the data. For example, 1000 compressed
            // bytes are sent as a four-byte 1000 followed by those 1000 bytes.
            writeData(ByteUtil.intTo4BytesL(outDataSize[0]));
            return writeData(bitmapData);

        }else {
            // The header built above carries mode 16, so it is rebuilt here with mode 0.
            builder = new StringBuilder();
            builder.append("BITMAP ").append(x).append(COMMA).append(y).append(COMMA);
            builder.append(w).append(COMMA).append(h).append(",0,");
            printData = builder.toString();
            writeData(printData.getBytes(language));
            if(isReversal)
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] ^= 0xFFFFFFFF;
            return writeData(bytes);
        }
    }

    /**
     * Getting language encoding type.
     *
     * @return
     */
    public String getLanguageEncode() {
        return language;
    }

    /**
     * Gets this connected printer's serial number. <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * String strSerialNo = printer.getPrinterSN();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public String getPrinterSN() {
        // Returns "" when there is no operator, no reply or an exception.
        String result = "";
        try {

            // Drained first so that leftover bytes are not read as part of the serial number.
            this.cleanReadBuff();
            // Only -1 (no operator) returns early. After a failed write (0) the method still waits
            // for a reply.
            if (this.writeData(
                    TsplCommands.wrapBytes(
                            ByteUtil.intTo2BytesL(PrinterConst.SetKey.SERIAL_NO),
                            1, 32)
            ) < 0
            )
                return result;

            byte[] readBuff = this.readData(readTimeout);
            if (readBuff != null && readBuff.length != 0) {
                // Decoded with the platform default charset, not with language.
                result = new String(readBuff);
                // Removes every Unicode "other" character (controls, format characters, unassigned
                // code points), such as a trailing CR LF or NUL.
                result = result.replaceAll("\\p{C}", "");
            }
        } catch (Exception e) {
            Log.e("getPrinterSN error ->" + e.getMessage());
        }
        return result;
    }

    /**
     * Returns one status. When several bits are set, the priority is cover opened, then no paper,
     * then overheating, then printing.
     */
    public int getPrinterStatus() {
        try {
            this.cleanReadBuff();
            // Only -1 means disconnected. A write that returns 0 still waits for a reply.
            if (this.writeData(new byte[]{0x1B, 0x21, 0x3F, 0x0D, 0x0A}) == -1) {
                return STATUS_DISCONNECT;
            }
            byte[] readBuff = this.readData(2000);
            if (readBuff == null || readBuff.length == 0) {
                return STATUS_TIMEOUT;
            }
            // In a six-byte reply the status is byte 4. For any other length it is byte 0. Sign
            // extension does not affect the masks: 0x85 becomes -123, yet & 0x01 is still 1.
            int retStatus = readBuff[readBuff.length == 6 ? 4 : 0];

            // Because of this order, a status of 0x05 reports cover opened, not no paper.
            if ((retStatus & 0x01) == 0x01) {
                return STATUS_COVER_OPENED;
            } else if ((retStatus & 0x04) == 0x04) {
                return STATUS_NOPAPER;
            } else if ((retStatus & 0x80) == 0x80) {
                return STATUS_OVER_HEATING;
            } else if ((retStatus & 0x20) == 0x20) {
                return STATUS_PRINTING;
            } else return STATUS_OK;
        } catch (Exception e) {
            return STATUS_DISCONNECT;
        }
    }

    /**
     * Getting this connected printer's tag. <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.getPrinterTAG();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public String getPrinterTAG() {
        return printerTag;
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and that null is passed
     * on unchanged.
     */
    private byte[] loadBitmapBytes(String pathName, byte halType, byte methodType) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        return  toBitmapBytes(bitmap,halType,methodType);
    }


    /**
     * Uses a new PrinterDataCore on each call. halmode sets HalftoneMode and scaleMode sets ScaleMode.
     */
    private byte[] formatBitmap(Bitmap bitmap,byte halmode,byte scaleMode){
        PrinterDataCore printerDataCore = new PrinterDataCore();
        printerDataCore.HalftoneMode = halmode;
        printerDataCore.ScaleMode = scaleMode;
        return printerDataCore.printDataFormat(bitmap);
    }


    /**
     * Sending cut commands.
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.cut();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public int cut() {
        return this.writeData(TsplCommands.cut());
    }

    /**
     * This method will make printer to start a self test.
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.selfTest();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public int selfTest() {
        return this.writeData(TsplCommands.selfTest());
    }

    /**
     * Close this operator's connection.<p> </p>
     *
     * Only use this method when you don't need to use it anymore in order to free useless connections.
     *
     * <p><b>Example:</b></p><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.portClose();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public boolean portClose() {
        if(operator!=null)
            return operator.closeOperator();
        else
            return false;
    }


    public boolean isOpened() {
        return opened;
    }

    /**
     * Returns the name of the port type in use.
     *
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.portType();
     * </pre>
     *
     * </blockquote>
     *
     * @return
     */
    public String portType() {
        return portTypeName;
    }

    /**
     * Prints the current label.
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.print("1", "1");
     * </pre>
     *
     * </blockquote>
     *
     * @param copies Print quantities.
     * @param sets
     * @return
     */
    public int print(String copies, String sets) {
        // copies and sets are passed through as strings with no checks.
        return this.writeData(TsplCommands.print(sets, copies));
    }

    /***
     * Print the data of bitmap.
     *
     * @param x Extend horizontally along the x axis.
     * @param y Extend downwards along the y axis.
     * @param image bitmap object.
     * @param isReversal Black/White reverse display of images.
     * @param isAutoTrim Whether to compress the picture data with LZO before sending it.
     * @param halftoneMode the halftone mode.
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int printImage(String x, String y, Bitmap image, boolean isReversal, boolean isAutoTrim, int halftoneMode)
            throws UnsupportedEncodingException {
        // Width is in bytes, eight pixels per byte, rounded up. For example, 203 px gives 25 bytes
        // with a remainder of 3, so 26.
        int width = image.getWidth() % 8 == 0 ? image.getWidth() / 8 : image.getWidth() / 8 + 1;
        int height = image.getHeight();
        // halftoneMode is narrowed to a byte. The scale mode is always 0.
        byte[] bitmapBytes  = toBitmapBytes(image,(byte) halftoneMode,(byte)0);
        // isAutoTrim chooses the LZO path (mode 16) or raw mode 0.
        return writeCompressedBitmap(x, y, width + "", height + "", bitmapBytes, isReversal,
                isAutoTrim);
    }


    public int printImage(String x, String y, Bitmap image, boolean isReversal, boolean isAutoTrim)
            throws UnsupportedEncodingException {
        int width = image.getWidth() % 8 == 0 ? image.getWidth() / 8 : image.getWidth() / 8 + 1;
        int height = image.getHeight();
        // Same as the overload above, with halftone mode 0.
        byte[] bitmapBytes  = toBitmapBytes(image,(byte) 0,(byte)0);
        return writeCompressedBitmap(x, y, width + "", height + "", bitmapBytes, isReversal,
                isAutoTrim);
    }

    /***
     * Print the data of bitmap.
     *
     * @param x Extend horizontally along the x axis.
     * @param y Extend downwards along the y axis.
     * @param image bitmap file.
     * @param isReversal Get the reverse of black and white of the image.
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int printImage(String x, String y, Bitmap image, boolean isReversal)
            throws UnsupportedEncodingException {
        int width = image.getWidth() % 8 == 0 ? image.getWidth() / 8 : image.getWidth() / 8 + 1;
        int height = image.getHeight();
        byte[] data = toBitmapBytes(image, (byte)0,(byte)0);
        // Always uncompressed with mode "1", whereas printImage with isAutoTrim false sends mode
        // 0.
        return writeBitmap(x, y, width + "", height + "", "1", data, isReversal);
    }


    /***
     * Print data from files.
     *
     * @param x Extend horizontally along the x axis.
     * @param y Move down in the y-axis direction.
     * @param path Bitmap file path.
     * @param isReversal Get the reverse of black and white of the image.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int printImage(String x, String y, String path, boolean isReversal)
            throws UnsupportedEncodingException {
        // The file is decoded here for its size and again in loadBitmapBytes for its data. If it
        // cannot be decoded, image is null and getWidth throws NullPointerException.
        Bitmap image = BitmapFactory.decodeFile(path);
        int width = image.getWidth() % 8 == 0 ? image.getWidth() / 8 : image.getWidth() / 8 + 1;
        int height = image.getHeight();
        byte[] data = loadBitmapBytes(path, (byte) 0,(byte)0);
        return writeBitmap(x, y, width + "", height + "", "1", data, isReversal);
    }

    /**
     * Print barcode data with given parameters. <p><b>Example:</b><blockquote>
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.printBarcode("0", "0", "128", "48", "1", "0", "2", "2", "qr-content");
     * </pre>
     *
     * </blockquote>
     *
     * @param x Print coordinate x.
     * @param y Move down in the y-axis direction.
     * @param codeType
     * @param height
     * @param flag
     * @param rotation The same as text orientation parameters.
     * @param narrowWidth The width of narrow column.
     * @param wideWidth The width of width column.
     * @param content The barcode content.
     * @return
     */
    public int printBarcode(String x, String y, String codeType, String height, String flag,
                            String rotation, String narrowWidth, String wideWidth,
                            String content) {

        return this.writeData(
                TsplCommands.drawBarcode(x, y, codeType, height, flag,
                        rotation, narrowWidth, wideWidth, content)
        );
    }


    /**
     * Bar Code Printing(Simpler than function printBarcode).
     *
     *<p><b>Example:</b><blockquote>
     *<pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.printBarcode("barcode");
     * </pre>
     * </blockquote>
     *
     * @param content
     * @return
     */
    public int printBarcode(String content) {
        // Defaults: position 0,0, type "128", height 48, flag 1, rotation 0, narrow and wide
        // widths of 2.
        return this.printBarcode("0","0","128","48","1",
                "0","2","2",content);
    }

    /**
     * Print a QRcode.<p>
     * <b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printQRCode("0", "0", "H", "4", "A", "0", "qr-content");
     * </pre>     *
     *
     * </blockquote>
     *
     * @param x X-axis.
     * @param y y-axis
     * @param eccLevel
     * @param cellWidth
     * @param mode
     * @param rotation
     * @param content Qrcode content.
     * @return
     */
    public int printQRCode(String x, String y, String eccLevel, String cellWidth,
                           String mode, String rotation, String content) {
        return this.writeData(TsplCommands.drawQrCode(x, y, eccLevel, cellWidth, mode, rotation, content));
    }

    /**
     * Print a QRcode(Simpler).
     *
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printQRCode("qr-content");
     * </pre>
     *
     * </blockquote>
     * @param content Qrcode content.
     * @return
     */
    public int printQRCode(String content) {
        // Defaults: position 0,0, ECC level "H", cell width 4, mode "A", rotation 0.
        return this.printQRCode("0","0","H","4","A","0",content);
    }

    /**
     * Print PDF417 barcode.
     *
     * @param x Print coordinate x.
     * @param y Print coordinate y
     * @param width Barcode width.
     * @param height Barcode height.
     * @param accuracy Barcode accuracy.
     * @param characteristic
     * @param options
     * @return
     */
    public int printPDF417(int x, int y, int width, int height, int accuracy,
                           ArrayList<String> characteristic, String options) {

        // With no items, accuracy carries a trailing comma and the text is "". With items,
        // accuracy has no comma and the text starts and ends with one: ["a","b"] gives ",a,b,".
        if (characteristic == null || characteristic.size() == 0) {
            return this.writeData(TsplCommands.drawPdf417(x, y, width, height, accuracy + PrinterConst.COMMA, "", options));
        } else {
            String text = PrinterConst.COMMA;
            for (int i = 0; i < characteristic.size(); i++) {
                text += characteristic.get(i);
                text += PrinterConst.COMMA;
            }
            return this.writeData(
                    TsplCommands.drawPdf417(
                            x,y,width, height, accuracy + "", text, options
                    )
            );
        }


    }

    /***
     * Print text infomations.
     *
     * @param x Extend horizontally along the x axis.
     * @param y Move down in the y-axis direction.
     * @param fontSId Inner font ID.
     * @param rotation
     * @param xMultiple
     * @param yMultiple
     * @param content Print content.
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int printText(String x, String y, String fontSId, String rotation, String xMultiple,
                          String yMultiple, String content) throws UnsupportedEncodingException {
        // Builds the command by hand. For example, ("10","20","3","0","1","1","AB") gives TEXT
        // 10,20,"3",0,1,1,"AB" followed by CR LF. content is put between the quotes as is.
        StringBuilder builder = new StringBuilder();
        builder.append(PrintCMD.TEXT).append(x).append(COMMA).append(y).append(COMMA);
        builder.append(ESCAPE).append(fontSId).append(ESCAPE).append(COMMA);
        builder.append(rotation).append(COMMA);
        builder.append(xMultiple).append(COMMA).append(yMultiple).append(COMMA);
        builder.append(ESCAPE).append(content).append(ESCAPE).append(END);
        return writeData(builder.toString().getBytes(language));
    }


    /**
     * Printing text with given parameters.<p>
     * <b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printText("0", "0", "0", "0", "1", "1", 1, "the content");
     * </pre>
     *
     * </blockquote>
     *
     * @param x Print coordinate x.
     * @param y Print coordinate y.
     * @param fontSId Inner font ID.
     * @param rotation Rotation of the text.
     * @param xMultiple Horizontal zoom magnification.
     * @param yMultiple Vertical zoom magnification.
     * @param alignment The alignment of the text.
     * @param content The content of text.
     * @return
     */
    public int printText(String x, String y, String fontSId, String rotation, String xMultiple,
                          String yMultiple, int alignment, String content) {
        // getContentBytes returns null if the charset is unknown, and that null is passed to
        // drawText as is.
        return this.writeData(
                TsplCommands.drawText(x, y, fontSId, rotation, xMultiple, yMultiple, alignment,
                        getContentBytes(content)
                )
        );
    }


    public int printText(String content) {
        // Defaults: position 0,0, font "0", rotation 0, magnification 1, alignment 1.
        return this.printText("0","0","0","0","1","1",1,content);
    }


    /**
     * Printing text with one magnification for both axes and the given alignment.
     * For fonts "0" and "9" the magnification is turned into a font size.
     */
    public int printText(String x, String y, String fontSId, String rotation, int multiple,
                          int alignment, String content) {
        // For fonts "0" and "9", multiple n from 1 to 7 becomes 8 * n + 8, so 3 gives "32". Other
        // fonts use n itself. Any value outside 1 to 7 gives "1" for every font. The same value is
        // used for both axes.
        String mul = "1";
        switch (multiple) {
            case 1:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "16";
                break;
            case 2:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "24";
                else
                    mul = "2";
                break;
            case 3:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "32";
                else
                    mul = "3";
                break;
            case 4:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "40";
                else
                    mul = "4";
                break;
            case 5:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "48";
                else
                    mul = "5";
                break;
            case 6:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "56";
                else
                    mul = "6";
                break;
            case 7:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "64";
                else
                    mul = "7";
                break;
            default:
                break;
        }
        return this.printText(x, y, fontSId, rotation, mul, mul, alignment, content);
    }

    /**
     * Printing text with one magnification for both axes.
     * For fonts "0" and "9" the magnification is turned into a font size.
     */
    public int printText(String x, String y, String fontSId, String rotation, int multiple,
                          String content) throws UnsupportedEncodingException {
        // Same mapping as the overload above, but it ends in the hand-built TEXT command, which
        // has no alignment.
        String mul = "1";
        switch (multiple) {
            case 1:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "16";
                break;
            case 2:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "24";
                else
                    mul = "2";
                break;
            case 3:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "32";
                else
                    mul = "3";
                break;
            case 4:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "40";
                else
                    mul = "4";
                break;
            case 5:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "48";
                else
                    mul = "5";
                break;
            case 6:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "56";
                else
                    mul = "6";
                break;
            case 7:
                if (fontSId.equals("0") || fontSId.equals("9"))
                    mul = "64";
                else
                    mul = "7";
                break;
            default:
                break;
        }
        return this.printText(x, y, fontSId, rotation, mul, mul, content);
    }

    /**
     * Sends the FORMFEED command.
     *
     * @return
     */
    public int formFeed() {
        return this.writeData(TsplCommands.formFeed());
    }

    /**
     * Feeds the paper by the given length.
     *
     * @param string
     * @return
     */
    public int feed(String string) {
        return this.writeData(TsplCommands.feed(string));
    }

    /**
     * Sends the HOME command.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */

    public int home() {
        return this.writeData(TsplCommands.home());
    }

    /***
     * Set black level.
     *
     * @param level
     * @return
     */
    public int bold(int level) {
        return this.writeData(TsplCommands.setBold(level));
    }

    /**
     * Sets the reference point.
     *
     * @param hVal
     * @param vVal
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int reference(String hVal, String vVal) {
        return this.writeData(TsplCommands.setReference(hVal, vVal));
    }

    /**
     * Set the print direction.
     *
     * @param direction
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int direction(String direction) {
        return this.writeData(TsplCommands.setDirection(direction));
    }

    /**
     * Sets the gap between labels.
     *
     * @param m
     * @param n
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int gap(String m, String n) {
        return this.writeData(TsplCommands.setGap(m, n));
    }

    /**
     * Feeds the paper backwards.
     *
     * @param n
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int backFeed(int n) {
        return this.writeData(TsplCommands.backFeed(n));
    }

    /**
     * Set the offset value.
     *
     * @param string
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int offset(String string) {
        return this.writeData(TsplCommands.setOffset(string));
    }

    /**
     * Print density.
     *
     * @param n
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int density(String n) {
        return this.writeData(TsplCommands.setDensity(n));
    }

    /**
     * Print speed.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int speed(String n) {
        return this.writeData(TsplCommands.setSpeed(n));
    }

    /**
     * Clears the image buffer.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int cls() {
        return this.writeData(TsplCommands.cls());
    }

    /**
     * Sends the BLINE command.
     *
     * @param height
     * @param offset
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int setBLine(int height, int offset) {
        return this.writeData(TsplCommands.drawBline(height, offset));
    }

    /**
     * Sends the BLINE command with values given as strings.
     *
     * @param m
     * @param n
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int bLine(String m, String n) {
        // Integer.valueOf throws NumberFormatException if either string is not a whole number.
        return this.writeData(TsplCommands.drawBline(Integer.valueOf(m), Integer.valueOf(n)));
    }

    /**
     * Draws a bar.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int bar(String x, String y, String width, String height) {
        return this.writeData(TsplCommands.drawBar(x, y, width, height));
    }

    /**
     * Reverses the given area.
     *
     * @param x
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int reverse(String x, String y, String width, String height) {
        return this.writeData(TsplCommands.reverse(x, y, width, height));
    }

    /**
     * Limit the maximum of label height.
     *
     * @param n
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int limitFeed(String n) {
        return this.writeData(TsplCommands.limitFeed(n));
    }

    /**
     * Print the box outlines.
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.box("100", "100", "200", "200", "2")
     * </pre>
     *
     * </blockquote>
     * @param hStart Horizontal start position.
     * @param vStart Vertical start position.
     * @param hEnd Horizontal end position.
     * @param vEnd Vertical end position.
     * @param thickness Border thickness.
     * @return
     */
    public int box(String hStart, String vStart, String hEnd, String vEnd, String thickness) {
        return this.writeData(TsplCommands.drawBox(hStart, vStart, hEnd, vEnd, thickness));
    }

    /**
     * Places a PCX image.
     *
     * @param x
     * @param y
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int putPcx(String x, String y, String fileName) {
        return this.writeData(TsplCommands.quotedArgs(x, y, fileName));
    }

    /**
     * Sets the codepage and the matching language encoding.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int codepage(String codePageId) {
        // language changes before the check, so the charset is replaced even when the write fails.
        // For ids found in supportedCodepages no CODEPAGE command is sent and 1 is returned.
        language = PublicFunction.getLanguageEncode(codePageId);
        if(supportedCodepages.contains(codePageId))
            return 1;
        else
            return writeData(TsplCommands.setCodePage(codePageId));
    }

    /***
     * Erase extra areas.
     *
     * @param x Coordinate along the axis x.
     * @param y Coordinate along the axis y.
     * @param width Width of thw eased areas(pixel).
     * @param height Height of thw eased areas(pixel).
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int erase(String x, String y, String width, String height) {
        return this.writeData(TsplCommands.erase(x, y, width, height));
    }

    /**
     * Print a watermark.
     *
     * @param fontSId
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int printWaterMark(int fontSId) {
        return this.writeData(TsplCommands.setWatermark(fontSId));
    }

    /**
     * Print a Data Matrix code.
     *
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int dMatrix(String x, String y, String width, String height, String moduleSize,
                       String rows, String columns, String content) {
        return this.writeData(TsplCommands.drawDataMatrix(x, y, width, height, moduleSize, rows, columns, content));
    }

    /**
     * Print a MaxiCode.
     *
     * @param x Print coordinate x.
     * @param y Print coordinate y
     * @param content Print content.
     * @return
     */
    public int maxiCode(String x, String y, String mode, String classCode, String country,
                        String postCode, String extra, String content) {


        return this.writeData(TsplCommands.drawMaxicode(x,y,mode,classCode,country,postCode,extra,content));
    }

    /**
     * Set width and height of print areas.
     *
     * @param width Page width.
     * @param height Page height.
     * @return
     */
    public int printAreaSize(String width, String height) {
        return this.writeData(TsplCommands.setSize(width, height));
    }

    /**
     * Print a circle.<p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printCircle(100, 100, 100, 2);
     * </pre>
     *
     * </blockquote>
     *
     * @param x X-axis.
     * @param y y-axis
     * @param diameter Circle diameter.
     * @param borderWidth Border thickness.
     * @return
     */
    public int printCircle(int x, int y, int diameter, int borderWidth) {
        return this.writeData(TsplCommands.drawCircle(x, y, diameter, borderWidth));
    }

    /**
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printEllipse(100, 100, 100, 50, 2);
     * </pre>
     *
     * </blockquote>
     *
     * @param x Horizontal start position.
     * @param y Vertical start position.
     * @param xSize Length of x axis（Outer border length）.
     * @param ySize Length of y axis（Outer border length）.
     * @param thickness Border thickness.
     * @return
     */
    public int printEllipse(int x, int y, int xSize, int ySize, int thickness) {
        return this.writeData(TsplCommands.drawEllipse(x, y, xSize, ySize, thickness));
    }


    /**
     * <p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printer = new PrinterTSPL(...);
     * printer.printBlock(100, 100, 200, 200, 2, 1, 0, 2, 1, 1,"1 234 5");
     * </pre>
     *
     * </blockquote>
     *
     * @param x Print coordinate x.
     * @param y Print coordinate y.
     * @param width Area width.
     * @param height Area height.
     * @param xMultiple X-asis multiple
     * @param yMultiple Y-asis multiple
     * @param rotation Rotation of the text.
     * @param charSpacing extra horizontial space
     * @param lineCount The maximum number of rows.
     * @param align The alignment mode.
     * @param content Print content.
     * @return
     */
    public int printBlock(int x, int y, int width, int height, int xMultiple, int yMultiple,
                           int rotation, int charSpacing, int lineCount, int align, String content) {

        return this.writeData(
                TsplCommands.drawBlock(
                        x, y, width, height, xMultiple, yMultiple,rotation, charSpacing,
                        lineCount,align,
                        getContentBytes(content)
                )
        );
    }

    /**
     * Sends the SOUND command.
     *<p><b>Example:</b><blockquote>
     *
     * <pre>
     * PrinterTSPL printSDK = new PrinterTSPL(...);
     * printSDK.sound("test","test")
     * </pre>
     *
     * </blockquote>
     *
     * @param voltage
     * @param delayTime
     * @return 1 on success, 0 if the write failed, -1 if there is no operator.
     */
    public int sound(String voltage, String delayTime) {
        return this.writeData(TsplCommands.sound(voltage, delayTime));
    }

    /**
     * Returns null for an unknown charset and logs it. Callers pass that null on.
     */
    private byte[] getContentBytes(String content) {
        try {

            return content.getBytes(this.getLanguageEncode());
        }catch (Exception e){
            Log.e("getContentBytes error ->" + e.getMessage());
        }
        return null;
    }

    private boolean isOperatorReady() {
        // Logs on every call made while there is no operator.
        if (operator == null) {
            Log.e("mBaseOperator == null");
            return false;
        }
        return true;
    }
}
