/*
 * Routes Flutter calls on the "smartposplugin" channel to seven printer helpers by method name and
 * sends each helper's return value back as the call's result. onAttachedToEngine must run first,
 * since it builds the helpers, the worker and the channel that every later call uses. onMethodCall
 * queues the call on the worker, dispatch picks the helper, and the reply or exception is posted
 * to the main looper. onDetachedFromEngine detaches the handler, stops the worker and frees the
 * Sunmi and Citaq resources.
 */
package com.example.smartposplugin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plugin's entry: channel "smartposplugin". Each call runs on one worker thread, in order, and is
 * answered on the UI thread. The README lists the methods and their arguments.
 */
public class SmartpospluginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * A marker compared by identity, because null is a real reply: cases such as sunmiInit return
     * null and Dart gets a null success, while only this object turns into notImplemented.
     */
    private static final Object NOT_IMPLEMENTED = new Object();

    /**
     * Bound to the main looper because the MethodChannel.Result methods are called on the UI
     * thread, not the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread means no two calls ever reach the helpers at once, and they run in the order Dart
     * sent them.
     */
    private ExecutorService worker;
    private MethodChannel channel;
    private Context context;
    private SunmiPrinterDelegate sunmi;
    private AxiomPrinterHelper axiom;
    private OcomPrinterHelper ocom;
    private CitaqPrinterHelper citaq;
    private KmaxEscPrinterHelper kmax;
    private Xt300TsplPrinterHelper xt300Tspl;
    private Xt300ZplPrinterHelper xt300Zpl;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context, which outlives any activity, is what every helper that needs
        // one receives.
        context = binding.getApplicationContext();
        sunmi = SunmiPrinterDelegate.getInstance();
        axiom = new AxiomPrinterHelper(context);
        ocom = new OcomPrinterHelper(context);
        citaq = new CitaqPrinterHelper();
        kmax = new KmaxEscPrinterHelper(context);
        xt300Tspl = new Xt300TsplPrinterHelper(context);
        xt300Zpl = new Xt300ZplPrinterHelper(context);
        // Created before the handler is set two lines below, so no call can arrive without a
        // worker to take it.
        worker = Executors.newSingleThreadExecutor();
        channel = new MethodChannel(binding.getBinaryMessenger(), "smartposplugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // The worker finishes the calls already queued and refuses new ones.
        worker.shutdown();
        sunmi.release();
        citaq.close();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        worker.execute(() -> {
            try {
                Object reply = dispatch(call);
                mainHandler.post(() -> {
                    // Identity check against the marker, so a helper returning null still counts
                    // as success.
                    if (reply == NOT_IMPLEMENTED) {
                        result.notImplemented();
                    } else {
                        result.success(reply);
                    }
                });
            } catch (Exception e) {
                // Any exception in dispatch lands here as the error code "ERROR" with e.toString()
                // as the message, such as a ClassCastException from a wrongly typed argument.
                mainHandler.post(() -> result.error("ERROR", e.toString(), null));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object dispatch(MethodCall call) {
        // Null when Dart passed no arguments; bytes() allows for that, but cases that read args
        // directly do not.
        Map<String, Object> args = call.arguments();
        switch (call.method) {
            case "isSunmiDevice":
                return sunmi.isSunmiDevice();
            case "sunmiInit":
                sunmi.init(context);
                return null;
            case "sunmiRelease":
                sunmi.release();
                return null;
            case "sunmiPrintBitmap":
                return sunmi.printBitmap(bytes(args, "image"));
            case "sunmiPrintRaw":
                return sunmi.printRaw(bytes(args, "data"));
            case "sunmiPrintReceipt":
                return sunmi.printReceipt(args);
            case "sunmiPrinterStatus":
                return sunmi.printerStatus();
            case "sunmiShowLcdText":
                return sunmi.showLcd((List<String>) args.get("lines"));
            case "sunmiShowLcdBitmap": {
                byte[] image = bytes(args, "image");
                // A missing image, or bytes BitmapFactory cannot decode, both reach showLcd as a
                // null bitmap.
                return sunmi.showLcd(image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
            }
            case "axiomPrintImage":
                return axiom.printImage(args);
            case "ocomListUsbPrinters":
                return ocom.listUsbPrinters();
            case "ocomPrintText":
                return ocom.printText(args);
            case "ocomPrintImage":
                return ocom.printImage(args);
            case "citaqPrintRaw":
                return citaq.printRaw(bytes(args, "data"));
            case "citaqPrintBitmap":
                return citaq.printBitmap(bytes(args, "image"));
            case "citaqGetStatus":
                return citaq.getStatus();
            case "citaqClose":
                citaq.close();
                return null;
            case "kmaxListUsbPrinters":
                return kmax.listUsbPrinters();
            case "kmaxPrintText":
                return kmax.printText(args);
            case "kmaxPrintImage":
                return kmax.printImage(args);
            case "xt300TsplPrintText":
                return xt300Tspl.printText(args);
            case "xt300TsplPrintImage":
                return xt300Tspl.printImage(args);
            case "xt300ZplPrintText":
                return xt300Zpl.printText(args);
            case "xt300ZplPrintImage":
                return xt300Zpl.printImage(args);
            // Any unknown method name ends here, and the posted reply becomes notImplemented.
            default:
                return NOT_IMPLEMENTED;
        }
    }

    private static byte[] bytes(Map<String, Object> args, String key) {
        // Null for missing arguments or a missing key; Flutter's standard codec delivers a
        // Uint8List as byte[], and any other type makes the cast throw.
        return args == null ? null : (byte[]) args.get(key);
    }
}
