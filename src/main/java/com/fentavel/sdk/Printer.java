/*
 * Builds receipts and labels as bitmaps in memory and sends them to the printer through the
 * SmartPosJni native bridge. Each setPrintAppend method adds one image strip to the pages list. A
 * setPrintStart or setLabelPrintStart call then stacks or clips the strips into one bitmap, packs
 * it into 1-bit-per-pixel rows, sends it in one call or in chunks, and clears the list. The
 * singleton's geometry fields (is80mm, printWidth, printHeight, maxChunkSize) come from the device
 * info bytes in the constructor, and is80MMPrinter or setPrinterWidthType can reset them later.
 * The remaining public methods pass straight through to native feed, cutter, status and setting
 * calls.
 */
package com.fentavel.sdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.print.PrnAlignTypeEnum;
import com.fentavel.sdk.print.PrnFontSizeTypeEnum;
import com.fentavel.sdk.print.PrnSpeedTypeEnum;
import com.fentavel.sdk.print.PrnStrFormat;
import com.fentavel.sdk.print.PrnTextFont;
import com.fentavel.sdk.print.PrnTextStyle;
import com.fentavel.sdk.util.BitmapUtils;
import com.fentavel.sdk.util.PowerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Printer {
    /**
     * Static and replaced on every getInstance call, so all instance methods use whichever bridge
     * was passed last. The constructor reads it, so the first getInstance call must pass a
     * non-null bridge.
     */
    private static SmartPosJni smartPosJni = null;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile Printer instance = null;
    private static final int defaultMargin = 50;

    private boolean is80mm = false;
    /**
     * Strips in append order. Every start method clears the list after sending, whether or not the
     * send succeeded.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * Narrow-head defaults, in pixels. The constructor, is80MMPrinter and setPrinterWidthType
     * switch all four geometry fields together to 576, 720 and 192 * 288.
     */
    private int printWidth = 384;
    private int printHeight = 273;
    /**
     * Chunk limit in bytes for sendBitmapChunked. At 384 pixels a row packs into 48 bytes, so
     * 49152 bytes hold exactly 1024 rows. At 576 pixels a row takes 72 bytes, and 55296 bytes hold
     * exactly 768 rows.
     */
    public int maxChunkSize = 192 * 256;
    private boolean ready = false;

    /**
     * Uses the 200 limit with invert set, so only pixels lighter than gray 200 give 1.
     */
    private byte thresholdPixel(int r, int g, int b) {
        return thresholdPixel(r, g, b, false, true);
    }

    /**
     * Output width is the given width, and its height is the sum of the strip heights. For strips
     * of 40 and 100 rows, the result is 140 rows high and the second strip starts at y = 40.
     * Strips wider than the width are clipped, and narrower ones leave white on the right. An
     * empty list gives height 0, and Bitmap.createBitmap rejects that with
     * IllegalArgumentException.
     */
    private Bitmap stackPages(int printerWidth) {
        int bmHeight = 0;
        int startHeight = 0;
        for (int i = 0; i < pages.size(); i++) {
            bmHeight += pages.get(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < pages.size(); i++) {
            canvas.drawBitmap(pages.get(i), 0, startHeight, null);
            startHeight += pages.get(i).getHeight();
        }
        return bitmap;
    }

    private byte thresholdPixel(int r, int g, int b, boolean inv) {
        return thresholdPixel(r, g, b, inv, true);
    }

    /**
     * Packs pixels most significant bit first, with each row padded to a whole byte. Width 100
     * gives bw = 13 bytes, and the last 4 bits of each row stay 0. Pixel x = 10 lands in byte 1 of
     * its row, shifted left by 7 - 2 = 5. Alpha is dropped, so a fully transparent pixel stored as
     * 0 reads as black.
     */
    private byte[] bitmapToBytes(Bitmap bitmap, boolean inv) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bw = (w - 1) / 8 + 1;
        byte[] data = new byte[bw * h];
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = pix[y * w + x];
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                // The negative flag is always false here, so the limit is always 200. Only inv
                // chooses whether dark or light pixels become 1.
                byte bit = thresholdPixel(r, g, b, false, inv);
                int offset = bw * y + x / 8;
                data[offset] |= (bit << (7 - x % 8));
            }
        }
        return data;
    }

    /**
     * Unlike stackPages, the canvas has a fixed size. Strips are drawn until the running top
     * passes the height, and a strip crossing the bottom edge is clipped. With height 240 and
     * three 100-row strips, the third is drawn at y = 200 and cut at 240. Any later strips are
     * dropped.
     */
    private Bitmap renderPages(int printerWidth, int printerHeight) {
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, printerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            canvas.drawBitmap(page, 0, top, null);
            top += page.getHeight();
            if (top > printerHeight) {
                break;
            }
        }
        return bitmap;
    }

    /**
     * Stretches to exactly w by h, so the aspect ratio changes when the two scale factors differ.
     * It recycles the source bitmap, so callers must not use the argument afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newbmp;
    }

    /**
     * Output width is taken from a, so a wider b is clipped. The ARGB_4444 canvas is not filled
     * before drawing. Returns null when either input is null, which covers a failed barcode encode
     * in createBarcode.
     */
    private static Bitmap concatBitmapsVertical(Bitmap a, Bitmap b) {
        if (a == null || b == null) {
            return null;
        }
        int width = a.getWidth();
        int heightA = a.getHeight();
        int heightB = b.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, heightA + heightB, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(a, 0, 0, null);
        canvas.drawBitmap(b, 0, a.getHeight(), null);
        return newBitmap;
    }

    /**
     * Adds two pixel rows below the text and shifts drawing one pixel right. drawColor fills the
     * whole canvas even after translate, so the background stays fully white.
     */
    private Bitmap renderLayout(StaticLayout layout) {
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight() + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(1, 0);
        canvas.drawColor(Color.WHITE);

        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Type 2 selects QR, and any other value selects Code 128. Encoding failures are printed and
     * give null.
     */
    private static Bitmap createCodeBitmap(String contents, int width, int height, int type) {
        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
        if (type == 2) {
            barcodeFormat = BarcodeFormat.QR_CODE;
        }
        try {
            return encodeToBitmap(contents, barcodeFormat, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("WrongConstant")
    private Bitmap createTextBitmap(String contents, int width, int height, Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        tv.setText(contents);
        tv.setHeight(48);
        tv.setTextSize(18);
        tv.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        tv.setWidth(width);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        return tv.getDrawingCache();
    }

    /**
     * Output width is the sum of the column widths, and its height is the tallest column. Each
     * column is drawn at the running sum of the widths before it. At least one bitmap is needed,
     * because bitmaps[0] is drawn unconditionally.
     */
    private Bitmap concatBitmapsHorizontal(Bitmap[] bitmaps) {
        int len = bitmaps.length;
        int width = 0;
        int height = 0;
        int left = 0;
        for (int i = 0; i < len; i++) {
            width += bitmaps[i].getWidth();
            height = Math.max(height, bitmaps[i].getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmaps[0], 0, 0, null);
        for (int i = 1; i < len; i++) {
            left += bitmaps[i - 1].getWidth();
            canvas.drawBitmap(bitmaps[i], left, 0, null);
        }
        return bitmap;
    }

    /**
     * The layout is width pixels wide and wraps text at that width. Built-in fonts are matched by
     * comparing the enum's toString values. The style ordinal is passed as the Typeface style, so
     * PrnTextStyle's order must match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC, 0 to 3. Any
     * other font loads from the asset manager when one is set together with a path, otherwise from
     * a file path. A file-loaded font fakes BOLD with a synthetic stroke. With no path, the paint
     * keeps its default typeface.
     */
    private StaticLayout createTextLayout(String text, PrnStrFormat format, int width) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(format.getTextSize());
        textPaint.setUnderlineText(format.isUnderline());
        textPaint.setTextScaleX(format.getTextScaleX());
        String curFont = format.getFont().toString();
        if (curFont.equals(PrnTextFont.DEFAULT.toString())) {
            Typeface font = Typeface.create(Typeface.DEFAULT, format.getStyle().ordinal());
            textPaint.setTypeface(font);
        } else if (curFont.equals(PrnTextFont.DEFAULT_BOLD.toString())) {
            Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, format.getStyle().ordinal());
            textPaint.setTypeface(font);
        } else if (curFont.equals(PrnTextFont.MONOSPACE.toString())) {
            Typeface font = Typeface.create(Typeface.MONOSPACE, format.getStyle().ordinal());
            textPaint.setTypeface(font);
        } else if (curFont.equals(PrnTextFont.SANS_SERIF.toString())) {
            Typeface font = Typeface.create(Typeface.SANS_SERIF, format.getStyle().ordinal());
            textPaint.setTypeface(font);
        } else if (curFont.equals(PrnTextFont.SERIF.toString())) {
            Typeface font = Typeface.create(Typeface.SERIF, format.getStyle().ordinal());
            textPaint.setTypeface(font);
        } else {
            if (format.getAm() != null && !TextUtils.isEmpty(format.getPath())) {
                Typeface font = Typeface.createFromAsset(format.getAm(), format.getPath());
                textPaint.setTypeface(font);
            } else if (!TextUtils.isEmpty(format.getPath())) {
                Typeface font = Typeface.createFromFile(format.getPath());
                textPaint.setTypeface(font);
                if (format.getStyle() == PrnTextStyle.BOLD) {
                    textPaint.setFakeBoldText(true);
                }
            }
        }
        textPaint.setLetterSpacing(format.getLetterSpacing());
        float lineSpacing = format.getLineSpacing();
        // lineSpacing is the StaticLayout spacing multiplier, so 1.0 keeps normal spacing. The
        // extra spacing is 0 and font padding is off.
        return new StaticLayout(text, textPaint, width, format.getAli(), lineSpacing, 0, false);
    }

    /**
     * The bridge is stored before the null check, so a later call swaps the bridge under the
     * existing singleton and does not re-read printer geometry.
     */
    public static Printer getInstance(SmartPosJni sdk) {
        smartPosJni = sdk;
        if (instance == null) {
            synchronized (Printer.class) {
                if (instance == null) {
                    instance = new Printer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "UTF-8" only when some char is above 0xFF, and otherwise returns null. For example,
     * "Café" gives null because é is 0xE9, while any CJK character gives "UTF-8". The scan stops
     * at the first such char.
     */
    private static String detectCharset(CharSequence characters) {
        boolean hasExtendedChars = false;
        for (int i = 0; i < characters.length(); i++) {
            if (characters.charAt(i) > 0xFF) {
                hasExtendedChars = true;
                break;
            }
        }
        return hasExtendedChars ? "UTF-8" : null;
    }

    /**
     * The writer may return a matrix of a different size than requested, so width and height are
     * re-read from the matrix before the pixel array is filled. Set cells become opaque black and
     * the rest opaque white.
     */
    private static Bitmap encodeToBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 25);
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix matrix = writer.encode(contents, format, width, height, hints);

        width = matrix.getWidth();
        height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Reads four info bytes. After a failed read it runs sdkSysInit once and retries. Only a
     * successful read whose low nibble of info[0] is nonzero switches to the 576-pixel geometry;
     * otherwise the narrow defaults stay.
     */
    private Printer() {
        pages.clear();
        byte[] info = new byte[4];
        int checkPrn = smartPosJni.sdkPrnGetInfo(info);
        if (checkPrn != 0) {
            smartPosJni.sdkSysInit();
            checkPrn = smartPosJni.sdkPrnGetInfo(info);
        }
        if (checkPrn == 0 && (info[0] & 0x0F) != 0) {
            is80mm = true;
            printWidth = 576;
            printHeight = 720;
            maxChunkSize = 192 * 288;
        }
        Log.d("Debug", "info = " + info[0] + ", " + info[1] + ", " + info[2] + ", " + info[3]);
        Log.d("Debug", "new printer width = " + printWidth);
    }

    /**
     * Joins the arrays in list order. For example, [1,2] and [3] give [1,2,3], and an empty list
     * gives an empty array. A null element throws NullPointerException.
     */
    public static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    public int GetPrinterCoverStatus(byte[] status) {
        return smartPosJni.sdkPrnGetCoverStatus(status);
    }

    public int getPrinterStatus() {
        return smartPosJni.sdkPrnStatus();
    }

    public int getPrnInfo(byte[] info) {
        return smartPosJni.sdkPrnGetInfo(info);
    }

    /**
     * Re-reads info without the sdkSysInit retry and overwrites all geometry fields either way. A
     * failed read therefore resets to 384 pixels, even after setPrinterWidthType switched to 80
     * mm.
     */
    public boolean is80MMPrinter() {
        byte[] info = new byte[4];
        int checkPrn = smartPosJni.sdkPrnGetInfo(info);
        if (checkPrn != 0 || ((info[0] & 0x0F) == 0)) {
            is80mm = false;
            printWidth = 384;
            printHeight = 273;
            maxChunkSize = 192 * 256;
        } else {
            is80mm = true;
            printWidth = 576;
            printHeight = 720;
            maxChunkSize = 192 * 288;
        }
        return is80mm;
    }

    /**
     * Checks the low nibble of info[1]. The retry's return code is ignored, so if both reads fail
     * the answer comes from whatever the buffer holds, which is zeros unless the native call wrote
     * into it.
     */
    public boolean isSuppoerCutter() {
        byte[] info = new byte[4];
        int checkPrn = getPrnInfo(info);
        if (checkPrn != 0) {
            smartPosJni.sdkSysInit();
            getPrnInfo(info);
        }
        return (info[1] & 0x0F) != 0;
    }

    /**
     * Never changes the geometry fields. When the first check fails, it switches to type 0x80,
     * re-reads info, and then restores type 0. If switching the type fails, it returns false at
     * once without restoring.
     */
    public boolean isSupport80mmPrinter() {
        byte[] info = new byte[4];
        boolean support80mm = false;
        int checkPrn = smartPosJni.sdkPrnGetInfo(info);
        if (checkPrn != 0) {
            smartPosJni.sdkSysInit();
            checkPrn = smartPosJni.sdkPrnGetInfo(info);
        }
        if (checkPrn == 0 && (info[0] & 0x0F) != 0) {
            support80mm = true;
        }
        if (!support80mm) {
            if (setPrintType((byte) 0x80) != 0) {
                return support80mm;
            }
            checkPrn = smartPosJni.sdkPrnGetInfo(info);
            if (checkPrn == 0 && (info[0] & 0x0F) != 0) {
                support80mm = true;
            }
            setPrintType((byte) 0);
        }
        return support80mm;
    }

    /**
     * The no-argument feed overloads pass fixed lengths of 10 backward and 3 forward to the native
     * call.
     */
    public int labelPrintBackFeed() {
        return smartPosJni.sdkBackFeed(10);
    }

    public int labelPrintBackFeed(int paperLen) {
        return smartPosJni.sdkBackFeed(paperLen);
    }

    public int labelPrintForwardFeed() {
        return smartPosJni.sdkForwardFeed(3);
    }

    public int labelPrintForwardFeed(int paperLen) {
        return smartPosJni.sdkForwardFeed(paperLen);
    }

    public int labelPrintLocationFeed() {
        return smartPosJni.sdkLocationkFeed();
    }

    public int openBox() {
        return smartPosJni.sdkOpenBox();
    }

    public int openPrnCutter(byte cutterType) {
        return smartPosJni.sdkPrnCutter(cutterType);
    }

    /**
     * Sends the raw bytes unchanged with their length, and data must be non-null.
     */
    public int printEpson(byte[] data) {
        return smartPosJni.sdkBluePri(data.length, data);
    }

    /*
     * Print label picture by bitmap start
     */
    public int printLabel(Bitmap bitmap) {
        // Switches to the label type (0x81 on 80 mm, otherwise 0x01) and appends the bitmap
        // left-aligned. It then prints through setPrintStart, so any strips already pending print
        // too and the list is cleared.
        setPrintType(is80mm ? (byte) 0x81 : (byte) 0x01);
        setPrintAppendBitmap(bitmap, Layout.Alignment.ALIGN_NORMAL, printWidth);
        int status = setPrintStart();
        // Polls once a second while the status stays -1406, at most four times. This blocks the
        // caller for up to about four seconds. The method returns the print status, not the polled
        // one.
        for (int i = 0; i < 4; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int printStatus = smartPosJni.sdkPrnStatus();
            if (printStatus != -1406) {
                break;
            }
        }
        // Restores the type that is80mm selects (0x80 or 0x00), even when printing failed.
        setPrintType(is80mm ? (byte) 0x80 : (byte) 0x00);
        return status;
    }

    public int setLabelPrintStart() {
        // Uses a default label area of 360 by 240 pixels.
        return setLabelPrintStart(360, 240, false);
    }

    public int setLabelPrintStart(int printerWidth, int printerHeight) {
        return setLabelPrintStart(printerWidth, printerHeight, false);
    }

    /**
     * Clips the strips to a fixed page with renderPages. It sends the page in one native call with
     * type 1 and no chunking, then clears the list even on failure.
     */
    public int setLabelPrintStart(int printerWidth, int printerHeight, boolean inv) {
        Bitmap bitmap = renderPages(printerWidth, printerHeight);
        // The send is wrapped in sdkZ91mVoltsOff and sdkZ91mVoltsOn only when PowerHelper.isZ91()
        // reports true.
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOff();
        }
        int status = sendBitmap(bitmap, (byte) 1, inv);
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOn();
        }
        pages.clear();
        return status;
    }

    public void setPrintAppendBarCode(Context context, String barcode, int width, int height, boolean shwoText, Layout.Alignment alignment, BarcodeFormat barcodeFormat) {
        setPrintAppendBarCode(context, barcode, width, height, shwoText, alignment, barcodeFormat, printWidth);
    }

    public void setPrintAppendBarCode(Context context, String barcode, int width, int height, boolean shwoText, Layout.Alignment alignment, BarcodeFormat barcodeFormat, int printerWidth) {
        // createBarcode returns null when encoding fails, and setPrintAppendBitmap then throws
        // RuntimeException.
        Bitmap bitmap = createBarcode(context, barcode, width, height, shwoText, barcodeFormat);
        setPrintAppendBitmap(bitmap, alignment, printerWidth);
    }

    public void setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment alignment) {
        setPrintAppendBitmap(bitmap, alignment, printWidth);
    }

    /**
     * Every strip is padded onto a white canvas exactly printerWidth wide, so stacked strips share
     * one width.
     */
    public void setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment alignment, int printerWidth) {
        if (bitmap == null) {
            throw new RuntimeException("Can't append null bitmap");
        }
        if (bitmap.getWidth() > printerWidth) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, printerWidth);
        }
        Bitmap newBmp = Bitmap.createBitmap(printerWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.drawColor(Color.WHITE);
        // The offset is computed in ints before the cast. With printerWidth 384 and a 101-pixel
        // bitmap, CENTER gives (283)/2 = 141 and the fallback branch gives 283. Any alignment
        // other than NORMAL and CENTER is right-aligned.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            float left = (float) ((printerWidth - bitmap.getWidth()) / 2);
            if (left <= 0) {
                left = 0;
            }
            canvas.drawBitmap(bitmap, left, 0, null);
        } else {
            float right = (float) (printerWidth - bitmap.getWidth());
            if (right <= 0) {
                right = 0;
            }
            canvas.drawBitmap(bitmap, right, 0, null);
        }
        pages.add(newBmp);
    }

    public void setPrintAppendQRCode(String qrCode, int width, int height, Layout.Alignment alignment) {
        setPrintAppendQRCode(qrCode, width, height, alignment, printWidth);
    }

    /**
     * createQRCode returns null for null or empty text, which makes setPrintAppendBitmap throw.
     */
    public void setPrintAppendQRCode(String qrCode, int width, int height, Layout.Alignment alignment, int printerWidth) {
        Bitmap bitmap = createQRCode(qrCode, width, height);
        setPrintAppendBitmap(bitmap, alignment, printerWidth);
    }

    public void setPrintAppendQRCode(String qrCode, int width, int height, Layout.Alignment alignment, int printerWidth, boolean has_margin) {
        Bitmap bitmap = createQRCode(qrCode, width, height, has_margin);
        setPrintAppendBitmap(bitmap, alignment, printerWidth);
    }

    public void setPrintAppendString(String text, PrnStrFormat format) {
        setPrintAppendString(text, format, printWidth);
    }

    public void setPrintAppendString(String text, PrnStrFormat format, int printerWidth) {
        // Text wider than printerWidth wraps onto more lines. The strip height is the layout
        // height plus the 2 rows from renderLayout.
        StaticLayout layout = createTextLayout(text, format, printerWidth);
        Bitmap bitmap = renderLayout(layout);
        pages.add(bitmap);
    }

    public void setPrintAppendStrings(String[] texts, int[] weights, PrnStrFormat[] formats) {
        setPrintAppendStrings(texts, weights, formats, printWidth);
    }

    public void setPrintAppendStrings(String[] texts, int[] weights, PrnStrFormat[] formats, int printerWidth) {
        int size = texts.length;
        int tSize = weights.length;
        int sSize = formats.length;
        // Mismatched array lengths are only logged, and nothing is appended.
        if (size != tSize || size != sSize) {
            Log.e("Debug", "Error, Arrays'size is not the same");
            return;
        }
        int all = 0;
        for (int i = 0; i < size; i++) {
            all += weights[i];
        }
        int[] columnWidths = new int[size];
        for (int i = 0; i < size; i++) {
            // Widths are truncated, so the row can fall short of printerWidth. Weights 3, 2, 2 at
            // 384 give 164, 109 and 109, which is 382 pixels and 2 short.
            columnWidths[i] = (int) (((float) weights[i] / all) * printerWidth);
        }
        StaticLayout[] layouts = new StaticLayout[size];
        for (int i = 0; i < size; i++) {
            layouts[i] = createTextLayout(texts[i], formats[i], columnWidths[i]);
        }
        Bitmap[] bitmaps = new Bitmap[size];
        for (int i = 0; i < size; i++) {
            bitmaps[i] = renderLayout(layouts[i]);
        }
        Bitmap finale = concatBitmapsHorizontal(bitmaps);
        pages.add(finale);
    }

    public int setPrintBitmap(byte[] data) {
        return smartPosJni.sdkPrnBitmap(data, data.length);
    }

    public int setPrintFontLib(byte libId) {
        return smartPosJni.sdkPrnSetFontLib(libId);
    }

    public int setPrintGray(byte gray) {
        return smartPosJni.sdkPrnSetGray(gray);
    }

    public int setPrintLabelLength(int length) {
        return smartPosJni.sdkSetLabelLength(length);
    }

    public int setPrintLine(int line) {
        return smartPosJni.sdkPrnPaperForward(line);
    }

    public int setPrintSpeed(PrnSpeedTypeEnum prnSpeedTypeEnum) {
        return smartPosJni.sdkPrnSetSpeed(prnSpeedTypeEnum.getType());
    }

    public int setPrintStart() {
        return setPrintStart(false);
    }

    /**
     * Uses printWidth for the stack. When Sys.z91Detected is set, the whole image goes in one
     * sendBitmap call with type 0; otherwise it is split by sendBitmapChunked. The list is cleared
     * whatever the status.
     */
    public int setPrintStart(boolean inv) {
        Bitmap bitmap = stackPages(printWidth);
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOff();
        }
        int status = Sys.z91Detected ? sendBitmap(bitmap, (byte) 0, inv) : sendBitmapChunked(bitmap, inv);
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOn();
        }
        pages.clear();
        return status;
    }

    /**
     * Print picture by Bitmap start.
     */
    public int setPrintStart(int printerWidth) {
        return setPrintStart(printerWidth, false);
    }

    /**
     * The bytes per row follow the given width, not printWidth. With widths other than 384 or 576,
     * maxChunkSize need not split the data at row boundaries.
     */
    public int setPrintStart(int printerWidth, boolean inv) {
        Bitmap bitmap = stackPages(printerWidth);
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOff();
        }
        int status = Sys.z91Detected ? sendBitmap(bitmap, (byte) 0, inv) : sendBitmapChunked(bitmap, inv);
        if (PowerHelper.isZ91()) {
            smartPosJni.sdkZ91mVoltsOn();
        }
        pages.clear();
        return status;
    }

    public int setZ107PrintStart(Bitmap bitmap) {
        // Uses a default area of 192 by 320 pixels.
        return setZ107PrintStart(bitmap, 192, 320);
    }

    /**
     * Prints one bitmap directly and neither reads nor clears the pages list. It is scaled only
     * when it exceeds either bound, then placed at the top left on a white canvas printerWidth
     * wide.
     */
    public int setZ107PrintStart(Bitmap bitmap, int printerWidth, int printerHeight) {
        if (bitmap == null) {
            throw new RuntimeException("Can't append null bitmap");
        }
        if (bitmap.getWidth() > printerWidth || bitmap.getHeight() > printerHeight) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, printerWidth, printerHeight);
        }
        Bitmap newBmp = Bitmap.createBitmap(printerWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return sendBitmapChunked(newBmp, false);
    }

    public int setPrintType(byte type) {
        return smartPosJni.sdkSetPrnType(type);
    }

    /**
     * With true, it sets type 0x80 and adopts the 80 mm geometry only if info then confirms it;
     * otherwise the fields stay as they were and the setPrintType result is ignored. With false,
     * it sets type 0 and the narrow geometry unconditionally.
     */
    public void setPrinterWidthType(boolean support80mm) {
        if (support80mm) {
            byte[] info = new byte[4];
            setPrintType((byte) 0x80);
            int checkPrn = smartPosJni.sdkPrnGetInfo(info);
            if (checkPrn == 0 && (info[0] & 0x0F) != 0) {
                is80mm = true;
                printWidth = 576;
                printHeight = 720;
                maxChunkSize = 192 * 288;
            }
        } else {
            setPrintType((byte) 0);
            is80mm = false;
            printWidth = 384;
            printHeight = 273;
            maxChunkSize = 192 * 256;
        }
    }

    public int setZ107PrintId(byte id) {
        return smartPosJni.sdkSelectPrnId(id);
    }

    /**
     * Converts RGB to gray with weights 0.299/0.587/0.114 and compares it with a limit: 200, or 95
     * when negative is set. When invert is true, a pixel above the limit gives 1. Otherwise a
     * pixel below the limit gives 1. A gray exactly at the limit gives 0 in both modes.
     */
    private byte thresholdPixel(int r, int g, int b, boolean negative, boolean invert) {
        int max = 200;
        if (negative) {
            max = 95;
        }
        // Weighted luminance compared against the threshold
        int gray = (int) (b * 0.114 + (g * 0.587 + r * 0.299));
        // For example, pure red (255,0,0) gives gray 76, which yields 1 when invert is false.
        return (invert ? gray > max : gray < max) ? (byte) 1 : (byte) 0;
    }

    private int setRowGap(int row_gap) {
        return smartPosJni.sdkPrnSetRowGap(row_gap);
    }

    /**
     * Bytes per row are derived back from the packed length. For example, 384 pixels by 100 rows
     * packs into 4800 bytes, giving 48 bytes per row. The whole image goes in one native call,
     * with 1000 as the last argument.
     */
    private int sendBitmap(Bitmap bitmap, byte type, boolean bInv) {
        byte[] data = bitmapToBytes(bitmap, bInv);
        int height = bitmap.getHeight();
        int widthBytes = data.length / height;
        return smartPosJni.sdkPrnBitmap2(type, data, widthBytes, height, 1000);
    }

    /**
     * Splits the packed data into pieces of at most maxChunkSize bytes and stops at the first
     * nonzero status. For example, 120000 bytes with a 49152 limit gives chunks = 3, and the last
     * holds 120000 - 98304 = 21696 bytes. maxChunkSize is public and must stay positive.
     */
    private int sendBitmapChunked(Bitmap bitmap, boolean bInv) {
        byte[] data = bitmapToBytes(bitmap, bInv);
        int total = data.length;
        int status = 0;
        if (total > maxChunkSize) {
            int chunks = (total - 1) / maxChunkSize + 1;
            for (int i = 0; i < chunks; i++) {
                int curChunkSize = i < chunks - 1 ? maxChunkSize : total - i * maxChunkSize;
                byte[] chunk = new byte[curChunkSize];
                System.arraycopy(data, i * maxChunkSize, chunk, 0, curChunkSize);
                status = setPrintBitmap(chunk);
                if (status != 0) {
                    break;
                }
            }
        } else {
            status = setPrintBitmap(data);
        }
        return status;
    }

    public int setPrintString(byte[] data) {
        // copyOf appends one zero byte, so the native side gets a NUL-terminated string and the
        // caller's array is not changed.
        byte[] copy = Arrays.copyOf(data, data.length + 1);
        return smartPosJni.sdkPrnStr(copy);
    }

    private int setAlign(PrnAlignTypeEnum prnAlignTypeEnum) {
        return smartPosJni.sdkPrnSetAlign(prnAlignTypeEnum.getType());
    }

    private int setFontSize(PrnFontSizeTypeEnum fontsize) {
        return smartPosJni.sdkPrnSetFontSize(fontsize.getType());
    }

    /**
     * Without text, it returns the encoded bitmap, or null on failure. With text, the code gets
     * height minus the text bitmap's 48 rows and the text is stacked below it. The result is null
     * if encoding fails.
     */
    public Bitmap createBarcode(Context context, String contents, int width, int height, boolean barcodeWithText, BarcodeFormat barcodeFormat) {
        Bitmap barcodeBitmap = null;

        if (!barcodeWithText) {
            try {
                barcodeBitmap = encodeToBitmap(contents, barcodeFormat, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return barcodeBitmap;
        } else {
            Bitmap textBitmap = createTextBitmap(contents, width, height, context);
            try {
                barcodeBitmap = encodeToBitmap(contents, barcodeFormat, width, height - textBitmap.getHeight());
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return concatBitmapsVertical(barcodeBitmap, textBitmap);
        }
    }

    public static Bitmap createQRCode(String data, int width, int height) {
        return createQRCode(data, width, height, false);
    }

    /**
     * Null or empty text gives null. Unlike encodeToBitmap, an encode failure is rethrown as
     * IllegalArgumentException. has_margin selects error correction level Q instead of H. It then
     * replaces the one-cell quiet zone with a 5-cell border around the dark area and scales the
     * result back to width through BitmapUtils.
     */
    public static Bitmap createQRCode(String data, int width, int height, boolean has_margin) {
        Bitmap mBitmap = null;
        if (data != null && !"".equals(data)) {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //correct level
            hints.put(EncodeHintType.ERROR_CORRECTION, has_margin ? ErrorCorrectionLevel.Q : ErrorCorrectionLevel.H);
            //setting QR code margin
            hints.put(EncodeHintType.MARGIN, 1);
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                BitMatrix encode = writer.encode(data, BarcodeFormat.QR_CODE,
                        width, height, hints);
                if (has_margin)
                {
                    int margin = 5;
                    encode = addMatrixMargin(encode, margin);
                }
                int matrixWidth = encode.getWidth();
                int matrixHeight = encode.getHeight();
                int[] pixels = new int[matrixWidth * matrixHeight];
                for (int i = 0; i < matrixHeight; i++) {
                    for (int j = 0; j < matrixWidth; j++) {
                        if (encode.get(j, i)) {
                            pixels[i * matrixWidth + j] = 0xff000000;
                        } else {
                            pixels[i * matrixWidth + j] = 0xffffffff;
                        }
                    }
                }
                mBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                        Bitmap.Config.ARGB_8888);
                mBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                if (has_margin) {
                    mBitmap = BitmapUtils.scaleBitmap(mBitmap, width);
                }
            } catch (WriterException e) {
                throw new IllegalArgumentException("CreateQRCode failed", e);
            }
            return mBitmap;
        } else {
            return null;
        }
    }

    /**
     * getEnclosingRectangle returns left, top, width and height. The copy starts at that left and
     * top corner and spans the width and height plus one.
     */
    private static BitMatrix cropMatrix(BitMatrix input)
    {
        int[] tmpTopLeft = input.getEnclosingRectangle();
        int effectiveMatrixWidth = tmpTopLeft[2] + 1;
        int effectiveMatrixHeight = tmpTopLeft[3] + 1;

        BitMatrix outputMatrix = new BitMatrix(effectiveMatrixWidth, effectiveMatrixHeight);
        outputMatrix.clear();
        for (int x = 0; x < effectiveMatrixWidth; x++)
        {
            for (int y = 0; y < effectiveMatrixHeight; y++)
            {
                if (input.get(tmpTopLeft[0] + x, tmpTopLeft[1] + y))
                {
                    outputMatrix.set(x, y);
                }
            }
        }

        return outputMatrix;
    }

    /**
     * Copies the dark area into a matrix grown by margin cells on every side. For a 200 by 200
     * enclosing rectangle and margin 5, the output is 210 by 210, and the rectangle's top-left
     * cell lands at (5, 5).
     */
    private static BitMatrix addMatrixMargin(BitMatrix input, int margin)
    {

        int doubleMargin = 2 * margin;
        int[] tmpTopLeft = input.getEnclosingRectangle();
        int effectiveMatrixWidth = tmpTopLeft[2] + doubleMargin;
        int effectiveMatrixHeight = tmpTopLeft[3] + doubleMargin;

        BitMatrix outputMatrix = new BitMatrix(effectiveMatrixWidth, effectiveMatrixHeight);
        outputMatrix.clear();
        for (int x = margin; x < effectiveMatrixWidth - margin; x++)
        {
            for (int y = margin; y < effectiveMatrixHeight - margin; y++)
            {
                if (input.get(x - margin + tmpTopLeft[0], y - margin + tmpTopLeft[1]))
                {
                    outputMatrix.set(x, y);
                }
            }
        }

        return outputMatrix;
    }
}
