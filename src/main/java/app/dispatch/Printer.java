/*
 * Holds the printer-wide static state that PrintWorker reads: the print and result deques, the
 * connection type and the dot width. It also provides a lazily created singleton that renders text
 * into bitmaps. createBitmap and renderPlainText reject empty input and trim one trailing newline,
 * then renderText lays the text out with StaticLayout at printWidth. Raw byte commands are queued
 * through enqueueData as blocking jobs, while resetPrinter reopens the serial link and sends ESC @
 * directly. Model checks compare the model name against fixed strings to choose between a 576-dot
 * and a 384-dot width.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.serialport.SerialPort;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import core.ConnectionType;
import device.DeviceInfo;
import graphics.LineRenderer;
import graphics.PrinterStatus;
import job.PrintJob;
import props.SystemProperties;
import app.serial.SerialConnection;
import spi.SpiDriverHolder;
import usb.UsbDeviceManager;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 打印参数设置、文字渲染与打印队列管理。
 */
public final class Printer {

    public static Printer instance;

    /**
     * Only exact matches count: getModelName must equal one of these six strings, so for example
     * "M2-Max" returns false.
     */
    public boolean isM2Model() {
        ArrayList modelNames = new ArrayList();
        modelNames.add("M2-202");
        modelNames.add("M2-203");
        modelNames.add("M2-Pro");
        modelNames.add("M2 Pro");
        modelNames.add("M2 203");
        modelNames.add("M2 202");
        return modelNames.contains(getModelName());
    }

    /**
     * getModelName returns "Swift" whenever Build.MODEL contains "22M", so such devices always
     * pass this check.
     */
    public static boolean isSwiftModel() {
        return getInstance().isM2Model() || getInstance().getModelName().contains("Swift");
    }

    public static boolean isFalconModel() {

        // Combines substring checks on the model name, exact matches for the D1 names, the OEM
        // system property and Build.MODEL prefixes; any single match is enough.
        return getInstance().getModelName().contains("Falcon") || getInstance().getModelName().contains("I22T01") || getInstance().getModelName().contains("TF1") || getInstance().getModelName().contains("V3") || getInstance().getModelName().contains("M2-Max") || getInstance().getModelName().equals("D1") || getInstance().getModelName().equals("D1-Pro") || getInstance().getModelName().equals("D1 Pro") || SystemProperties.get("sys.neostra_oem_id").contains("P4") || Build.MODEL.startsWith("I23D") || Build.MODEL.startsWith("I24D") || Build.MODEL.startsWith("I24T");
    }

    /**
     * Double-checked locking: the outer test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating a Printer.
     */
    public static Printer getInstance() {
        if (instance == null) {
            synchronized (Printer.class) {
                if (instance == null) {
                    instance = new Printer();
                }
            }
        }
        return instance;
    }

    public PrinterStatus statusHolder;
    /**
     * setFontSize writes both fontSize and defaultFontSize, so the two normally hold the same
     * value.
     */
    public int fontSize = 28;
    public int defaultFontSize = 28;
    public String modelName = "";
    /**
     * Zero until reset runs; setScale replaces a value <= 0 with 1.
     */
    public float fontScale;
    /**
     * Used as the layout and bitmap width; static, so a width set by reset, updateLayout or
     * setWidthForMode applies to every caller.
     */
    public static int printWidth = 384;
    /**
     * Starts at 576 while printWidth starts at 384; the two match only after reset, updateLayout
     * or setWidthForMode runs.
     */
    public static int bufferWidth = 576;
    public Typeface typeface = Typeface.DEFAULT;
    public Alignment alignment = Alignment.ALIGN_NORMAL;
    public final ArrayList lines = new ArrayList();
    /**
     * PrintWorker and resetPrinter choose USB, SPI or Bluetooth handling by comparing this value
     * with ConnectionType values.
     */
    public static int connectionType = -1;
    public static volatile int state = -1;
    public final boolean ready = true;

    public PrintWorker worker;
    public ResultWorker resultWorker;
    public LineRenderer renderer;
    public static UsbDeviceManager usbPrinter;

    /**
     * printQueue is filled by enqueueData and drained head-first by PrintWorker; resultQueue
     * receives the non-blocking jobs that carry a resultHandler.
     */
    public static volatile LinkedBlockingDeque printQueue = new LinkedBlockingDeque();
    public static volatile LinkedBlockingDeque resultQueue = new LinkedBlockingDeque();

    public TextPaint paint;

    /**
     * Tests run in order and the first matching bit wins: for example, 0x24 has bit 0x04 set and
     * returns 3 before the 0x20 test is reached. Bytes that match no test also return 0.
     */
    public static int classifyByte(byte b) {
        if (b == 18) return 0;
        if ((b & 0x04) == 0x04) return 3;
        if ((b & 0x20) == 0x20) return 7;
        if ((b & 0x40) == 0x40) return 5;
        if ((b & 0xFF) == 32) return 6;
        if ((b & 0xFF) == 12) return 8;
        return 0;
    }

    /**
     * 发送打印数据到队列
     */
    public static void enqueueData(final byte[] params) {
        // Queued as blocking with no callback, so PrintWorker sends it, reports to nobody and
        // removes it whatever the outcome.
        PrintJob job = new PrintJob();
        job.blocking = true;
        job.data = params;
        job.callback = null;
        printQueue.offer(job);
    }

    /**
     * 重置打印机：关闭并重新初始化串口，再发送 ESC @ 初始化指令
     */
    public static void resetPrinter() {
        // The port is closed and cleared both before and after DeviceInfo.init, with connected set
        // false each time; initSerial then reopens it.
        SerialConnection connection = SerialConnection.getInstance();
        SerialPort port = (SerialPort) connection.target;
        if (port != null) {
            port.close();
            connection.target = null;
        }
        connection.connected = false;
        SerialConnection serialConnection = SerialConnection.getInstance();
        DeviceInfo.init();
        SerialPort serialPort = (SerialPort) serialConnection.target;
        if (serialPort != null) {
            serialPort.close();
            serialConnection.target = null;
        }
        serialConnection.connected = false;
        SerialConnection.getInstance().initSerial();
        // Sent directly rather than through printQueue, so it does not wait behind queued jobs.
        byte[] params = {0x1b, 0x40};
        int type = connectionType;
        if (ConnectionType.USB.value == type) {
            SystemProperties.sendUsb(params);
            return;
        }
        if (ConnectionType.BLUETOOTH.value == type) {
            // 蓝牙连接未实现
            throw null;
        }
        if (ConnectionType.SPI.value == type) {
            SpiDriverHolder.INSTANCE.write(params);
        }
    }

    public Printer() {
        new ArrayList();
    }

    public void reset() {
        fontSize = 28;
        defaultFontSize = 28;
        fontScale = 0.0f;
        String buildModel = Build.MODEL;
        // This rule reads the stored modelName for most checks. An empty modelName, a Build.MODEL
        // without "22M" and a system model other than "D1-Pro" give 576, while "M2-202" gives 384.
        if (!modelName.contains("M2") && !modelName.equals("D1") && !SystemProperties.getModel().equals("D1-Pro") && !modelName.contains("Swift") && !modelName.contains("D3-510") && !buildModel.contains("22M")) {
            printWidth = 576;
            bufferWidth = 576;
        } else {
            printWidth = 384;
            bufferWidth = 384;
        }
        typeface = Typeface.DEFAULT;
        alignment = Alignment.ALIGN_NORMAL;
        lines.clear();
        fontScale = 1.0f;
        setFontSize(defaultFontSize);
        disableFakeBold();
        disableUnderline();
        setScale(fontScale);
    }

    /**
     * Returns null for null, empty or literal "null" text. Otherwise it drops exactly one trailing
     * newline, so "a\n\n" renders as "a\n", while a lone "\n" is kept; the text is drawn white on
     * black.
     */
    public Bitmap createBitmap(String str) {
        if (str == null || str.length() == 0 || str.equals("") || str.equals("null") || str.length() == 0 || str.equals("") || str.equals("null")) {
            return null;
        }
        if (str.contains("\n") && str.endsWith("\n")) {
            if (str.length() > 1) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return renderText(str, true);
    }

    /**
     * 渲染文本为 Bitmap
     */
    public Bitmap renderText(final String str, final boolean whiteOnBlack) {
        if (whiteOnBlack) {
            if (this.paint == null) {
                this.paint = new TextPaint();
            }
            // The setFontSize(defaultFontSize) call below overwrites this text size, so this
            // branch lays out at defaultFontSize even if the public fields were set apart.
            this.paint.setTextSize(this.fontSize);
            this.paint.setTypeface(typeface);
            this.paint.setUnderlineText(false);
            this.paint.setFakeBoldText(false);

            setFontSize(this.defaultFontSize);
            disableFakeBold();
            disableUnderline();
            setScale(1.0f);
            this.paint.setColor(Color.WHITE);

            float spacingMultiplier = 1.0f;
            float spacingAddition = 1.0f;
            // StaticLayout wraps the text at printWidth dots, and its height becomes the bitmap
            // height, so longer text gives a taller bitmap.
            StaticLayout staticLayout = new StaticLayout(str,
                    this.paint, printWidth, this.alignment, spacingMultiplier, spacingAddition, false);

            // ARGB_4444 uses 2 bytes per pixel, so a 576-dot-wide bitmap takes 1152 bytes per row.
            Bitmap bm = Bitmap.createBitmap(printWidth, staticLayout.getHeight(), Config.ARGB_4444);
            Canvas canvas = new Canvas(bm);
            // The background is filled before drawing, because a newly created bitmap starts
            // transparent.
            canvas.drawColor(Color.BLACK);
            staticLayout.draw(canvas);
            return bm;
        } else {
            // Unlike the white-on-black branch, this keeps the current fontSize and does not touch
            // defaultFontSize or fontScale.
            if (this.paint == null) {
                this.paint = new TextPaint();
            }
            this.paint.setTextSize(this.fontSize);
            this.paint.setTypeface(typeface);
            this.paint.setUnderlineText(false);
            this.paint.setFakeBoldText(false);
            this.paint.setColor(Color.BLACK);

            float spacingMultiplier = 1.0f;
            float spacingAddition = 1.0f;
            StaticLayout staticLayout = new StaticLayout(str,
                    paint, printWidth, this.alignment, spacingMultiplier, spacingAddition, false);

            Bitmap bm = Bitmap.createBitmap(printWidth, staticLayout.getHeight(), Config.ARGB_4444);
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(Color.WHITE);
            staticLayout.draw(canvas);
            return bm;
        }
    }

    public void setScale(float scale) {
        // For example, setScale(-2) and setScale(0) both store 1.0f.
        if (scale <= 0.0f) {
            scale = 1.0f;
        }
        this.fontScale = scale;
    }

    /**
     * 渲染文本为 Bitmap（白底黑字）
     */
    public Bitmap renderPlainText(String str) {
        // Applies the same filtering and single trailing-newline trim as createBitmap, then uses
        // the black-on-white branch of renderText.
        if (str == null || str.length() == 0 || str.equals("") || str.equals("null") || str.length() == 0 || str.equals("") || str.equals("null")) {
            return null;
        }
        if (str.contains("\n") && str.endsWith("\n")) {
            if (str.length() > 1) {
                str = str.substring(0, str.length() - 1);
            }

        }
        return renderText(str, false);
    }

    /**
     * 禁用下划线
     */
    public void disableUnderline() {
        // The paint can still be null before the first render, so each setter creates it lazily.
        if (paint == null) {
            paint = new TextPaint();
        }
        paint.setUnderlineText(false);
    }


    /**
     * 禁用字体加粗
     */
    public void disableFakeBold() {
        if (paint == null) {
            paint = new TextPaint();
        }
        paint.setFakeBoldText(false);
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int size) {
        // Writes both size fields and the paint, so the next renderText uses this size.
        defaultFontSize = size;
        if (paint == null) {
            paint = new TextPaint();
        }
        fontSize = defaultFontSize;
        paint.setTextSize(fontSize);
    }

    /**
     * 获取当前打印机型号
     *
     * @return 型号名称
     */
    public String getModelName() {
        String modelName = "";

        // A Build.MODEL containing "22M" returns "Swift" before the stored name is consulted;
        // otherwise a non-empty stored modelName takes precedence over
        // SystemProperties.getModel().
        if (Build.MODEL.contains("22M")) {
            return "Swift";
        }

        // 优先使用已保存的型号名
        if (this.modelName != null && this.modelName.length() > 0) {
            modelName = this.modelName;
        } else {
            modelName = SystemProperties.getModel();
        }
        return modelName;
    }


    public void updateLayout() {
        // Same width rule as reset, except that every name check here reads
        // SystemProperties.getModel() and the stored modelName is ignored.
        String modelName = SystemProperties.getModel();
        if (!modelName.contains("M2") &&
                !modelName.equals("D1") && !SystemProperties.getModel().equals("D1-Pro") &&
                !modelName.contains("Swift") && !modelName.contains("D3-510") &&
                !Build.MODEL.contains("22M")) {
            setWidthForMode(0);
        } else {
            setWidthForMode(1);
        }
    }

    /**
     * 设置宽度
     *
     * @param outputMode 0 为 576 点宽，其它为 384 点宽
     */
    public void setWidthForMode(int outputMode) {
        if (outputMode == 0) {
            printWidth = 576;
            bufferWidth = 576;
        } else {
            printWidth = 384;
            bufferWidth = 384;
        }
    }
}
