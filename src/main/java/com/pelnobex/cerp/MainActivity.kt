package com.pelnobex.cerp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import app.printer.Alignment
import app.printer.PrinterInstance
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Executors
import usb.PrinterDeviceFilter

/**
 * The Flutter host. Its 13 method channels share one handler type, MethodCallDispatcher, whose
 * kind picks the static handler below; the README lists each channel's methods.
 */
class MainActivity : FlutterActivity() {

  /** The method channel of each dispatcher kind, `com.pelnobex.cerp/<name>`. */
  private val channelNames = listOf(
    "update", "foreground", "scanner", "pos_payment", "pos_devices", "p1000", "overlay", "aisino",
    "usb_devices", "usb_permission", "sky", "bixolon", "masung",
  )

  lateinit var channels: List<MethodChannel>
    private set
  lateinit var nativeSerialPortChannel: NativeSerialPortChannel
    private set
  lateinit var reportPrintBridge: ReportPrintBridge
    private set

  // region #4 POS payment result events
  /** The Dart listener of the POS payment result events, set while it listens. */
  @Volatile
  var posBroadcastEventSink: EventChannel.EventSink? = null

  fun normalizeEventValue(value: Any?): Any? = TODO("#4")

  fun safeUnregisterReceiver(receiver: BroadcastReceiver) {
    TODO("#4")
  }

  fun dumpIntentExtras(intent: Intent?): String = TODO("#4")

  fun extractP1000MifareSerial(raw: String?): String = TODO("#4")
  // endregion #4

  // region #9 USB printers
  /** The USB service every USB job reads (ActivityCallable kind 1). */
  val usbManager: UsbManager by lazy { ActivityCallable(this, 1).invoke() as UsbManager }

  /** What UsbManager.requestPermission gets, made on first use (ActivityCallable kind 0). */
  val usbPermissionIntent: PendingIntent by lazy { ActivityCallable(this, 0).invoke() as PendingIntent }

  /** The user's answer to a permission request: Dart gets the device list again. */
  private val usbPermissionReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      @Suppress("DEPRECATION")
      val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
      val answer = if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) "granted" else "denied"
      val reason = "permission $answer: ${device?.deviceName}"
      runOnUiThread(TripleDispatchTask(this@MainActivity, usbDeviceList(this@MainActivity), reason, 1))
    }
  }

  /** Sky printers are known by "sky" in the manufacturer or product name. */
  fun isSkyUsbDevice(device: UsbDevice): Boolean = usbNamesContain(device, "sky")

  /** Bixolon printers by their vendor id or "bixolon" in a name. */
  fun isBixolonUsbDevice(device: UsbDevice): Boolean =
    device.vendorId == BIXOLON_VENDOR_ID || usbNamesContain(device, "bixolon")

  /** Masung printers by "masung" in a name. */
  fun isMasungUsbDevice(device: UsbDevice): Boolean = usbNamesContain(device, "masung")

  private fun usbNamesContain(device: UsbDevice, brand: String): Boolean =
    listOfNotNull(device.manufacturerName, device.productName).any { it.contains(brand, ignoreCase = true) }
  // endregion #9

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    channels = channelNames.mapIndexed { kind, name ->
      MethodChannel(messenger, "com.pelnobex.cerp/$name").apply {
        setMethodCallHandler(MethodCallDispatcher(this@MainActivity, kind))
      }
    }
    nativeSerialPortChannel = NativeSerialPortChannel(messenger)
    reportPrintBridge = ReportPrintBridge(this, messenger)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (RootDeviceGuard.isBlocked(this)) {
      RootDeviceGuard.show(this, ActivityTask(this, 0))
    } else {
      initializeActivity(this)
    }
  }

  companion object {
    private const val TAG = "MainActivity"

    // region #3 start and self-update
    @JvmStatic
    fun initializeActivity(activity: MainActivity) {
      activity.flutterEngine?.plugins?.add(com.example.smartposplugin.SmartpospluginPlugin()) // #10
    }

    @JvmStatic
    fun checkForAppUpdate2(activity: MainActivity) {
      TODO("#3")
    }

    @JvmStatic
    fun showInstallReadyDialog2(activity: MainActivity, file: File) {
      TODO("#3")
    }

    @JvmStatic
    fun promptInstall2(activity: MainActivity, file: File) {
      TODO("#3")
    }
    // endregion #3

    // region #4 scanner
    @JvmStatic
    fun handleActivityMessage(text: String?, activity: MainActivity) {
      TODO("#4")
    }
    // endregion #4

    // region #9 USB
    /** The action of the USB permission answer that [usbPermissionIntent] carries. */
    const val ACTION_USB_PERMISSION = "com.pelnobex.cerp.USB_PERMISSION"

    /** Bixolon's USB vendor id, as the usb.ids list (Debian package usb.ids) names it. */
    private const val BIXOLON_VENDOR_ID = 0x1504

    /** ESC d 3: print and feed three lines. */
    private val FEED = byteArrayOf(27, 100, 3)

    /** One worker for the USB jobs, so that they take PrinterInstance's one port in turn. */
    private val usbWorker = Executors.newSingleThreadExecutor()

    /** Registers the answer's receiver and makes the PendingIntent the system fills in. */
    @JvmStatic
    fun createUsbPermissionIntent(activity: MainActivity): Any? {
      val filter = IntentFilter(ACTION_USB_PERMISSION)
      if (Build.VERSION.SDK_INT >= 33) {
        activity.registerReceiver(activity.usbPermissionReceiver, filter, RECEIVER_NOT_EXPORTED)
      } else {
        activity.registerReceiver(activity.usbPermissionReceiver, filter)
      }
      // Mutable, so that the system can add the device and the answer.
      val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
      return PendingIntent.getBroadcast(activity, 0, Intent(ACTION_USB_PERMISSION).setPackage(activity.packageName), flags)
    }

    @JvmStatic
    fun provideActivityValue(activity: MainActivity): Any? = activity.getSystemService(Context.USB_SERVICE)

    /** Tells Dart the device list anew: `devicesChanged` on usb_devices, with the reason. */
    @JvmStatic
    fun handleListResult(activity: MainActivity, list: List<*>, text: String?) {
      activity.channels[8].invokeMethod("devicesChanged", mapOf("reason" to text, "devices" to list))
    }

    /** The attached USB devices as maps, compatible printers first, then by vendor and product id. */
    private fun usbDeviceList(activity: MainActivity): List<Map<String, Any?>> =
      activity.usbManager.deviceList.values.map { device ->
        mapOf(
          "deviceName" to device.deviceName,
          "vendorId" to device.vendorId,
          "productId" to device.productId,
          "manufacturerName" to device.manufacturerName,
          "productName" to device.productName,
          "compatible" to (activity.isSkyUsbDevice(device) || activity.isBixolonUsbDevice(device) ||
            activity.isMasungUsbDevice(device)),
          "printerClass" to PrinterDeviceFilter.isPrinter(device),
          "hasPermission" to activity.usbManager.hasPermission(device),
        )
      }.sortedWith(ProductIdThenByComparator(VendorIdThenByComparator(CompatibleDescendingComparator())))

    /** Runs MapResultCallable [kind] with the call's Map arguments on the USB worker. */
    private fun runUsbJob(activity: MainActivity, call: MethodCall, result: MethodChannel.Result, kind: Int) {
      val map = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
      usbWorker.execute { MapResultCallable(activity, map, result, kind).invoke() }
    }

    /**
     * Finds the printer with [filter]; without permission asks for it, else opens it through
     * PrinterInstance and runs [job] (true when its last write went through). Replies on the UI
     * thread: ChannelResultTask [kind] when printed, ChannelStringTask 3, 4 or 5 when not.
     */
    private fun printOverUsb(
      activity: MainActivity,
      filter: (UsbDevice) -> Boolean,
      brand: String,
      result: MethodChannel.Result,
      kind: Int,
      job: () -> Boolean,
    ) {
      val usb = activity.usbManager
      val device = usb.deviceList.values.firstOrNull(filter)
      val reply = when {
        device == null -> ChannelStringTask(result, activity, "no $brand USB printer attached", 3)
        !usb.hasPermission(device) -> {
          usb.requestPermission(device, activity.usbPermissionIntent)
          ChannelStringTask(result, activity, "USB permission asked for ${device.deviceName}", 4)
        }
        else -> try {
          PrinterInstance.getUsbInstance(activity, device, null)
          if (PrinterInstance.openConnection2() && job()) {
            ChannelResultTask(result, mapOf("brand" to brand, "deviceName" to device.deviceName), kind)
          } else {
            ChannelStringTask(result, activity, "$brand USB printer ${device.deviceName} did not take the job", 5)
          }
        } finally {
          PrinterInstance.closePrinter()
        }
      }
      activity.runOnUiThread(reply)
    }

    /** The image in `image` (PNG, JPEG...) as raster lines, then a feed. */
    private fun printImageOverUsb(
      activity: MainActivity,
      filter: (UsbDevice) -> Boolean,
      brand: String,
      map: Map<*, *>,
      result: MethodChannel.Result,
      kind: Int,
    ) {
      val bytes = map["image"] as? ByteArray
      val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
      if (bitmap == null) {
        activity.runOnUiThread(ChannelStringTask(result, activity, "image is missing or cannot be decoded", 5))
        return
      }
      printOverUsb(activity, filter, brand, result, kind) {
        PrinterInstance.printImage2(bitmap, Alignment.NONE)
        PrinterInstance.sendBytes(FEED) >= 0
      }
      bitmap.recycle()
    }

    /** A short fixed text sample, centred. */
    private fun testPrintOverUsb(
      activity: MainActivity,
      filter: (UsbDevice) -> Boolean,
      brand: String,
      result: MethodChannel.Result,
      kind: Int,
    ) = printOverUsb(activity, filter, brand, result, kind) {
      PrinterInstance.sendEscCommand(13, 1)
      PrinterInstance.printText("CERP\n$brand USB printer test\n")
      PrinterInstance.sendEscCommand(13, 0)
      PrinterInstance.sendBytes(FEED) >= 0
    }

    /** Sky's set-IP command: 1F 49 50 ("\u001FIP") and the four bytes of the address; null when not IPv4. */
    private fun skySetIpCommand(ip: String?): ByteArray? {
      val parts = ip?.split('.')?.map { it.toIntOrNull() ?: -1 } ?: return null
      if (parts.size != 4 || parts.any { it !in 0..255 }) return null
      return byteArrayOf(0x1F, 0x49, 0x50) + parts.map { it.toByte() }
    }
    // endregion #9

    /** Kind 0 (#3 update): the installed version and the update check. */
    @JvmStatic
    fun handleFirstChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "getAppVersion" -> result.success(
          mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME),
        )
        else -> result.notImplemented()
      }
    }

    /** Kind 1 (#3 foreground). */
    @JvmStatic
    fun handleSecondChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 2 (#4 scanner). */
    @JvmStatic
    fun handleThirdChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 3 (#4 pos payment). */
    @JvmStatic
    fun handleFourthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 4 (#4 pos devices). */
    @JvmStatic
    fun handleFifthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 5 (#4 p1000). */
    @JvmStatic
    fun handleSixthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 6 (#5 overlay). */
    @JvmStatic
    fun handleSeventhChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 7 (#8 aisino). */
    @JvmStatic
    fun handleEighthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 8 (#9 usb_devices): `listDevices`, the sorted device list. */
    @JvmStatic
    fun handleNinthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "listDevices" -> runUsbJob(activity, call, result, 9)
        else -> result.notImplemented()
      }
    }

    /** Kind 9 (#9 usb_permission): `requestPermission` for one device. */
    @JvmStatic
    fun handleTenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "requestPermission" -> {
          val usb = activity.usbManager
          val deviceName = call.argument<String>("deviceName")
          val device = usb.deviceList[deviceName]
          when {
            device == null -> activity.runOnUiThread(ChannelStringTask(result, activity, "no USB device $deviceName", 3))
            usb.hasPermission(device) -> result.success(true)
            else -> {
              usb.requestPermission(device, activity.usbPermissionIntent)
              result.success(false)
            }
          }
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 10 (#9 sky): image print, test print and set IP. */
    @JvmStatic
    fun handleEleventhChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 2)
        "testPrint" -> runUsbJob(activity, call, result, 3)
        "setIp" -> runUsbJob(activity, call, result, 4)
        else -> result.notImplemented()
      }
    }

    /** Kind 11 (#9 bixolon): image print and test print. */
    @JvmStatic
    fun handleTwelfthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 5)
        "testPrint" -> runUsbJob(activity, call, result, 6)
        else -> result.notImplemented()
      }
    }

    /** Kind 12 (#9 masung): image print and test print. */
    @JvmStatic
    fun handleThirteenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 7)
        "testPrint" -> runUsbJob(activity, call, result, 8)
        else -> result.notImplemented()
      }
    }

    /** MapResultCallable kind 0 (#8). */
    @JvmStatic
    fun runCerpMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 1 (#8). */
    @JvmStatic
    fun runSecondMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 2 (#9): Sky image print, on the USB worker. */
    @JvmStatic
    fun runThirdMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, SkyImagePrintFilter(activity), "Sky", map, result, 2)
      return Unit
    }

    /** MapResultCallable kind 3 (#9): Sky test print, on the USB worker. */
    @JvmStatic
    fun runFourthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, SkyTestPrinterFilter(activity), "Sky", result, 3)
      return Unit
    }

    /** MapResultCallable kind 4 (#9): Sky set IP, on the USB worker. */
    @JvmStatic
    fun runFifthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      val command = skySetIpCommand(map["ip"] as? String)
      if (command == null) {
        activity.runOnUiThread(ChannelStringTask(result, activity, "not an IPv4 address: ${map["ip"]}", 5))
      } else {
        printOverUsb(activity, SkySetPrinterIpFilter(activity), "Sky", result, 4) { PrinterInstance.sendBytes(command) >= 0 }
      }
      return Unit
    }

    /** MapResultCallable kind 5 (#9): Bixolon image print, on the USB worker. */
    @JvmStatic
    fun runSixthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, BixolonImagePrintFilter(activity), "Bixolon", map, result, 5)
      return Unit
    }

    /** MapResultCallable kind 6 (#9): Bixolon test print, on the USB worker. */
    @JvmStatic
    fun runSeventhMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, BixolonTestPrinterFilter(activity), "Bixolon", result, 6)
      return Unit
    }

    /** MapResultCallable kind 7 (#9): Masung image print, on the USB worker. */
    @JvmStatic
    fun runEighthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, MasungImagePrintFilter(activity), "Masung", map, result, 7)
      return Unit
    }

    /** MapResultCallable kind 8 (#9): Masung test print, on the USB worker. */
    @JvmStatic
    fun runNinthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, MasungTestPrinterFilter(activity), "Masung", result, 8)
      return Unit
    }

    /** MapResultCallable kind 9 (#9): the USB device list, on the USB worker. */
    @JvmStatic
    fun runTenthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      activity.runOnUiThread(ChannelResultTask(result, mapOf("devices" to usbDeviceList(activity)), 9))
      return Unit
    }

    /** ChannelResultTask kind 0 (#8). */
    @JvmStatic
    fun sendFirstMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#8")
    }

    /** ChannelResultTask kind 1 (#8). */
    @JvmStatic
    fun sendSecondMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#8")
    }

    /** ChannelResultTask kind 2 (#9): the reply of the Sky image print. */
    @JvmStatic
    fun sendThirdMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 3 (#9): the reply of the Sky test print. */
    @JvmStatic
    fun sendFourthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 4 (#9): the reply of the Sky set IP. */
    @JvmStatic
    fun sendFifthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 5 (#9): the reply of the Bixolon image print. */
    @JvmStatic
    fun sendSixthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 6 (#9): the reply of the Bixolon test print. */
    @JvmStatic
    fun sendSeventhMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 7 (#9): the reply of the Masung image print. */
    @JvmStatic
    fun sendEighthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 8 (#9): the reply of the Masung test print. */
    @JvmStatic
    fun sendNinthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 9 (#9): the reply of the USB device list. */
    @JvmStatic
    fun sendTenthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 10 (#4). */
    @JvmStatic
    fun sendEleventhMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#4")
    }

    /** ChannelStringTask kind 0 (#4). */
    @JvmStatic
    fun sendFirstTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#4")
    }

    /** ChannelStringTask kind 1 (#4). */
    @JvmStatic
    fun sendSecondTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#4")
    }

    /** ChannelStringTask kind 2 (#3). */
    @JvmStatic
    fun sendThirdTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#3")
    }

    /** ChannelStringTask kind 3 (#9): the error reply of no such USB device attached. */
    @JvmStatic
    fun sendFourthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("NO_DEVICE", text, null)
    }

    /** ChannelStringTask kind 4 (#9): the error reply of a USB job that had to ask for permission first. */
    @JvmStatic
    fun sendFifthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("NO_PERMISSION", text, null)
    }

    /** ChannelStringTask kind 5 (#9): the error reply of a USB job that failed. */
    @JvmStatic
    fun sendSixthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("PRINT_FAILED", text, null)
    }
  }
}
