package com.pelnobex.cerp

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import app.printer.Alignment
import app.printer.PrinterInstance
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import usb.UsbPort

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
  lateinit var reportPrintBridge: ReportPrintBridge
    private set

  // region scanner, POS payment result, POS device list, P1000 card serial
  /** The Dart listener of the POS payment result events, set while it listens. */
  @Volatile
  var posBroadcastEventSink: EventChannel.EventSink? = null

  /** The last barcode the scanner delivered (`getLastScan`). */
  private var lastScan: String? = null

  /** A broadcast extra as a channel value: bundles and maps to maps, arrays and collections to lists. */
  @Suppress("DEPRECATION")
  fun normalizeEventValue(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Int, is Long, is Double, is ByteArray -> value
    is Float -> value.toDouble()
    is Short -> value.toInt()
    is Byte -> value.toInt()
    is CharSequence -> value.toString()
    is Bundle -> value.keySet().associateWith { normalizeEventValue(value.get(it)) }
    is Map<*, *> -> value.entries.associate { it.key.toString() to normalizeEventValue(it.value) }
    is Collection<*> -> value.map { normalizeEventValue(it) }
    else -> if (value.javaClass.isArray) {
      List(java.lang.reflect.Array.getLength(value)) { normalizeEventValue(java.lang.reflect.Array.get(value, it)) }
    } else {
      value.toString()
    }
  }

  fun safeUnregisterReceiver(receiver: BroadcastReceiver) {
    try {
      unregisterReceiver(receiver)
    } catch (e: IllegalArgumentException) {
      // Not registered (any more): nothing to undo.
    }
  }

  /** The extras as "key=value, ..." for the log. */
  @Suppress("DEPRECATION")
  fun dumpIntentExtras(intent: Intent?): String {
    val extras = intent?.extras ?: return ""
    return extras.keySet().sorted().joinToString(", ") { "$it=${extras.get(it)}" }
  }

  /** The card serial in a P1000 MifareResult: its first run of 8 or more hex digits; blank when there is none. */
  fun extractP1000MifareSerial(raw: String?): String = raw?.let { Regex("[0-9A-Fa-f]{8,}").find(it)?.value }.orEmpty()

  /** A scan that DecodeBroadcastReceiver forwarded goes to Dart; a report's PDF goes to the bridge. */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Before initializeActivity (the root gate not passed) nothing is handed on.
    if (!::reportPrintBridge.isInitialized) return
    reportPrintBridge.accept(intent)
    if (DecodeBroadcastReceiver.buildIntentFilter().hasAction(intent.action)) {
      SCAN_EXTRAS.firstNotNullOfOrNull { intent.getStringExtra(it)?.takeIf(String::isNotBlank) }
        ?.let { runOnUiThread(DispatchTask(it, this, 1)) }
    }
  }

  private fun registerPosPaymentEvents(messenger: BinaryMessenger) {
    EventChannel(messenger, "com.pelnobex.cerp/pos_payment_events").setStreamHandler(
      object : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
          posBroadcastEventSink = events
        }

        override fun onCancel(arguments: Any?) {
          posBroadcastEventSink = null
        }
      },
    )
  }

  /** The scanner and POS payment result receivers, registered by initializeActivity. */
  private fun registerBroadcastReceivers() {
    registerExported(DecodeBroadcastReceiver(), DecodeBroadcastReceiver.buildIntentFilter())
    registerExported(PosResultReceiver(this), IntentFilter(ACTION_POS_PAYMENT_RESULT))
  }

  /** The senders are other apps; NotificationHelper's helper needs API 26. */
  private fun registerExported(receiver: BroadcastReceiver, filter: IntentFilter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationHelper.registerReceiverExported(this, receiver, filter)
    } else {
      registerReceiver(receiver, filter)
    }
  }

  /**
   * Registers the receiver that [create] makes for [replyAction], arms the timeout and sends [request]. The receiver
   * answers the call, or after [timeoutMs] the timeout unregisters it and posts [onTimeout].
   */
  private fun awaitReply(
    replyAction: String,
    request: Intent,
    timeoutMs: Long,
    onTimeout: ChannelStringTask,
    create: (Ref.BooleanRef, Handler, Ref.ObjectRef<Runnable>) -> BroadcastReceiver,
  ) {
    val completed = Ref.BooleanRef()
    val handler = Handler(Looper.getMainLooper())
    val timeout = Ref.ObjectRef<Runnable>()
    val receiver = create(completed, handler, timeout)
    timeout.element = Runnable {
      if (!completed.element) {
        completed.element = true
        safeUnregisterReceiver(receiver)
        runOnUiThread(onTimeout)
      }
    }
    registerExported(receiver, IntentFilter(replyAction))
    handler.postDelayed(timeout.element, timeoutMs)
    sendBroadcast(request)
  }

  /** Asks the POS app to take a payment; its result comes as a `pos_payment_events` event with the same id. */
  private fun startPosPayment(call: MethodCall, result: MethodChannel.Result) {
    val amount = call.argument<Number>("amount")?.toLong()
    if (amount == null) {
      result.error("INVALID_ARGUMENT", "amount is required", null)
      return
    }
    val id = call.argument<Any>("id")?.toString() ?: UUID.randomUUID().toString()
    sendBroadcast(Intent(ACTION_POS_PAYMENT).putExtra(EXTRA_POS_PAYMENT_AMOUNT, amount).putExtra("extra_pos_payment_id", id))
    runOnUiThread(ChannelResultTask(result, hashMapOf("id" to id, "amount" to amount), 10))
  }
  // endregion

  // region update check
  /** The update server address of the last `checkForUpdate` call, and the Dart call waiting for its outcome. */
  private var updateServerAddress: String? = null
  private var updateResult: MethodChannel.Result? = null
  // endregion

  // region USB printers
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
  // endregion

  // region Aisino A75 printer
  /** The A75 printer, made on first use; its print calls block, so they run on [aisinoWorker]. */
  val aisinoPrinter by lazy { AisinoA75PrinterHelper(this) }
  // endregion

  /** The method channels, the serial and report bridges and the payment events, made once the root gate is passed. */
  private fun registerChannels(flutterEngine: FlutterEngine) {
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    channels = channelNames.mapIndexed { kind, name ->
      MethodChannel(messenger, "com.pelnobex.cerp/$name").apply {
        setMethodCallHandler(MethodCallDispatcher(this@MainActivity, kind))
      }
    }
    NativeSerialPortChannel(messenger)
    reportPrintBridge = ReportPrintBridge(this, messenger)
    registerPosPaymentEvents(messenger)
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
    // region start and self-update
    private const val UPDATE_CHANNEL_ID = "cerp_app_updates"
    private const val UPDATE_NOTIFICATION_ID = 4712

    /** The start work once the root gate is passed, one step a line. */
    @JvmStatic
    fun initializeActivity(activity: MainActivity) {
      activity.registerChannels(checkNotNull(activity.flutterEngine))
      activity.reportPrintBridge.accept(activity.intent)
      activity.registerBroadcastReceivers()
      activity.flutterEngine?.plugins?.add(com.example.smartposplugin.SmartpospluginPlugin())
    }

    /**
     * Runs on a worker thread (ActivityTask kind 1): asks the update server for its newest version
     * (`{versionCode, versionName, apkUrl}`), downloads a newer APK with a progress notification, then
     * shows the install-ready dialog. Dart's `checkForUpdate` call gets the outcome.
     */
    @JvmStatic
    fun checkForAppUpdate(activity: MainActivity) {
      val result = activity.updateResult ?: return
      val versionCode: Int
      val versionName: String
      val apkUrl: URL
      try {
        val server = URL(activity.updateServerAddress)
        val reply = JSONObject(openUpdateConnection(server).inputStream.bufferedReader().use { it.readText() })
        versionCode = reply.getInt("versionCode")
        versionName = reply.optString("versionName", versionCode.toString())
        apkUrl = URL(server, reply.getString("apkUrl"))
      } catch (e: Exception) {
        activity.runOnUiThread { result.error("UPDATE_CHECK_FAILED", e.toString(), null) }
        return
      }
      if (versionCode <= BuildConfig.VERSION_CODE) {
        activity.runOnUiThread(ChannelStringTask(result, activity, "upToDate", 2))
        return
      }
      val file = File(activity.cacheDir, "updates/cerp-$versionCode.apk")
      try {
        downloadUpdate(activity, apkUrl, file, versionName)
      } catch (e: Exception) {
        file.delete()
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(UPDATE_NOTIFICATION_ID)
        activity.runOnUiThread { result.error("UPDATE_DOWNLOAD_FAILED", e.toString(), null) }
        return
      }
      activity.runOnUiThread(FileTask(activity, file, 0))
      activity.runOnUiThread(ChannelStringTask(result, activity, "downloaded", 2))
    }

    @JvmStatic
    fun showInstallReadyDialog(activity: MainActivity, file: File) {
      AlertDialog.Builder(activity)
        .setTitle("Update downloaded")
        .setMessage("A new version of CERP is ready. Install it now?")
        .setPositiveButton("Install") { _, _ -> FileTask(activity, file, 1).run() }
        .setNegativeButton("Later", null)
        .show()
    }

    @JvmStatic
    fun promptInstall(activity: MainActivity, file: File) {
      val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
      activity.startActivity(
        Intent(Intent.ACTION_VIEW)
          .setDataAndType(uri, "application/vnd.android.package-archive")
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
      )
    }

    private fun openUpdateConnection(url: URL): HttpURLConnection {
      val connection = url.openConnection() as HttpURLConnection
      connection.connectTimeout = 10_000
      connection.readTimeout = 15_000
      if (connection.responseCode != HttpURLConnection.HTTP_OK) {
        throw IOException("HTTP ${connection.responseCode} from $url")
      }
      return connection
    }

    /** Downloads the APK into [file], showing the progress on the update channel. */
    private fun downloadUpdate(activity: MainActivity, url: URL, file: File, versionName: String) {
      val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationHelper.createUpdateChannel(UPDATE_CHANNEL_ID).apply {
          NotificationHelper.setBackgroundUpdateDescription(this)
          NotificationHelper.disableVibration(this)
        }
        manager.createNotificationChannel(channel)
      }
      val notification = NotificationCompat.Builder(activity, UPDATE_CHANNEL_ID)
        .setSmallIcon(ResourceIds.mipmap.ic_launcher)
        .setContentTitle("CERP $versionName")
        .setContentText("Downloading update")
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
      val connection = openUpdateConnection(url)
      val total = connection.contentLengthLong
      var done = 0L
      var shown = -1
      file.parentFile?.mkdirs()
      connection.inputStream.use { input ->
        file.outputStream().use { output ->
          val buffer = ByteArray(8192)
          while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            done += read
            val percent = if (total > 0) (done * 100 / total).toInt() else 0
            if (percent != shown) {
              shown = percent
              manager.notify(UPDATE_NOTIFICATION_ID, notification.setProgress(100, percent, total <= 0).build())
            }
          }
        }
      }
      manager.notify(
        UPDATE_NOTIFICATION_ID,
        notification.setProgress(0, 0, false).setOngoing(false).setContentText("Update downloaded").build(),
      )
    }
    // endregion

    // region scanner and POS
    /** The POS app's broadcasts (README): payment request and result, device list request and reply. */
    const val ACTION_POS_PAYMENT = "com.pelnobex.cerp.action.POS_PAYMENT"
    const val EXTRA_POS_PAYMENT_AMOUNT = "extra_pos_payment_amount"
    const val ACTION_POS_PAYMENT_RESULT = "com.pelnobex.cerp.action.POS_PAYMENT_RESULT"
    const val ACTION_REQUEST_POS_DEVICES = "com.pelnobex.cerp.action.REQUEST_POS_DEVICES"
    const val ACTION_POS_DEVICES = "com.pelnobex.cerp.action.POS_DEVICES"

    /** Asks the PEC app to read a Mifare card; it answers with a `com.pec.ThirdCompany` broadcast. */
    const val ACTION_P1000_READ_MIFARE = "com.pec.ThirdCompany.READ_MIFARE"

    /** The string extras that carry a barcode, first present wins. */
    private val SCAN_EXTRAS = listOf("barcode_string", "data", "scannerdata", "barcode")

    private fun timeoutMs(call: MethodCall, default: Long): Long = call.argument<Number>("timeoutMs")?.toLong() ?: default

    /** A scan reaches Dart as `onScan` on the scanner channel (kind 2). */
    @JvmStatic
    fun sendScan(text: String?, activity: MainActivity) {
      activity.lastScan = text
      activity.channels[2].invokeMethod("onScan", text)
    }
    // endregion

    // region USB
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
        NotificationHelper.registerReceiverNotExported(activity, activity.usbPermissionReceiver, filter)
      } else {
        activity.registerReceiver(activity.usbPermissionReceiver, filter)
      }
      // Mutable, so that the system can add the device and the answer.
      val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
      return PendingIntent.getBroadcast(activity, 0, Intent(ACTION_USB_PERMISSION).setPackage(activity.packageName), flags)
    }

    @JvmStatic
    fun getUsbService(activity: MainActivity): Any? = activity.getSystemService(Context.USB_SERVICE)

    /** Tells Dart the device list anew: `devicesChanged` on usb_devices, with the reason. */
    @JvmStatic
    fun sendUsbDevicesChanged(activity: MainActivity, list: List<*>, text: String?) {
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
          "printerClass" to UsbPort.isPrinter(device),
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
          if (PrinterInstance.openConnection() && job()) {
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
        PrinterInstance.printImage(bitmap, Alignment.NONE) && PrinterInstance.sendBytes(FEED) >= 0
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
    // endregion

    /** Kind 0 (update): the installed version and the update check. */
    @JvmStatic
    fun handleUpdateCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "getAppVersion" -> result.success(
          mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME),
        )
        "checkForUpdate" -> {
          activity.updateServerAddress = call.argument<String>("url")
          activity.updateResult = result
          Thread(ActivityTask(activity, 1), "cerp-update").start()
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 1 (foreground): starts and stops the "live connection" service. */
    @JvmStatic
    fun handleForegroundCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "start" -> {
          CerpForegroundService.start(activity)
          result.success(null)
        }
        "stop" -> {
          CerpForegroundService.stop(activity)
          result.success(null)
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 2 (scanner): scans come as `onScan`; `getLastScan` answers the last one. */
    @JvmStatic
    fun handleScannerCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "getLastScan" -> result.success(activity.lastScan)
        else -> result.notImplemented()
      }
    }

    /** Kind 3 (pos payment): `startPayment`; results come on `pos_payment_events`. */
    @JvmStatic
    fun handlePosPaymentCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "startPayment" -> activity.startPosPayment(call, result)
        else -> result.notImplemented()
      }
    }

    /** Kind 4 (pos devices): `requestPosDevices`, answered by RequestPosDevicesReceiver or the timeout. */
    @JvmStatic
    fun handlePosDevicesCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "requestPosDevices" -> {
          val timeoutMs = timeoutMs(call, 15000)
          val onTimeout = ChannelStringTask(result, activity, "No POS device list within $timeoutMs ms", 1)
          activity.awaitReply(ACTION_POS_DEVICES, Intent(ACTION_REQUEST_POS_DEVICES), timeoutMs, onTimeout) { done, handler, timeout ->
            RequestPosDevicesReceiver(done, handler, timeout, activity, result)
          }
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 5 (p1000): `readMifareSerial`, answered by P1000MifareSerialReceiver or the timeout. */
    @JvmStatic
    fun handleP1000Call(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "readMifareSerial" -> {
          val timeoutMs = timeoutMs(call, 30000)
          val onTimeout = ChannelStringTask(result, activity, "No card read within $timeoutMs ms", 0)
          activity.awaitReply("com.pec.ThirdCompany", Intent(ACTION_P1000_READ_MIFARE), timeoutMs, onTimeout) { done, handler, timeout ->
            P1000MifareSerialReceiver(done, handler, timeout, activity, result)
          }
        }
        else -> result.notImplemented()
      }
    }

    /**
     * Kind 6 (overlay): the permission to draw over other apps, which the incoming-call customer overlay
     * needs. `canDrawOverlays` replies whether it is granted; `requestOverlayPermission` opens the system's
     * setting for this app when it is not, and replies whether it was already granted.
     */
    @JvmStatic
    fun handleOverlayCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "canDrawOverlays" -> result.success(Settings.canDrawOverlays(activity))
        "requestOverlayPermission" -> {
          val granted = Settings.canDrawOverlays(activity)
          if (!granted) {
            activity.startActivity(
              Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}")),
            )
          }
          result.success(granted)
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 7 (aisino): isSupported; printTestReceipt and printImage run on [aisinoWorker]. */
    @JvmStatic
    fun handleAisinoCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      val kind = when (call.method) {
        "isSupported" -> return result.success(activity.aisinoPrinter.isSupportedDevice())
        "printTestReceipt" -> 0
        "printImage" -> 1
        else -> return result.notImplemented()
      }
      if (!activity.aisinoPrinter.isSupportedDevice()) {
        return result.error("UNSUPPORTED_DEVICE", "This device is not an Aisino A75", null)
      }
      val args = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
      aisinoWorker.execute { MapResultCallable(activity, args, result, kind).invoke() }
    }

    /** Kind 8 (usb_devices): `listDevices`, the sorted device list. */
    @JvmStatic
    fun handleUsbDevicesCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "listDevices" -> runUsbJob(activity, call, result, 9)
        else -> result.notImplemented()
      }
    }

    /** Kind 9 (usb_permission): `requestPermission` for one device. */
    @JvmStatic
    fun handleUsbPermissionCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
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

    /** Kind 10 (sky): image print, test print and set IP. */
    @JvmStatic
    fun handleSkyCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 2)
        "testPrint" -> runUsbJob(activity, call, result, 3)
        "setIp" -> runUsbJob(activity, call, result, 4)
        else -> result.notImplemented()
      }
    }

    /** Kind 11 (bixolon): image print and test print. */
    @JvmStatic
    fun handleBixolonCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 5)
        "testPrint" -> runUsbJob(activity, call, result, 6)
        else -> result.notImplemented()
      }
    }

    /** Kind 12 (masung): image print and test print. */
    @JvmStatic
    fun handleMasungCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "printImage" -> runUsbJob(activity, call, result, 7)
        "testPrint" -> runUsbJob(activity, call, result, 8)
        else -> result.notImplemented()
      }
    }

    /** MapResultCallable kind 0: prints the A75 test receipt, replies through ChannelResultTask 0. */
    @JvmStatic
    fun printAisinoTestReceipt(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      val reply = printReply(activity.aisinoPrinter.printTestReceipt())
      activity.runOnUiThread(ChannelResultTask(result, reply, 0))
      return reply
    }

    /** MapResultCallable kind 1: prints the image bytes in `image`, replies through ChannelResultTask 1. */
    @JvmStatic
    fun printAisinoImage(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      val reply = printReply(activity.aisinoPrinter.printImage(map["image"] as? ByteArray ?: ByteArray(0)))
      activity.runOnUiThread(ChannelResultTask(result, reply, 1))
      return reply
    }

    /** MapResultCallable kind 2: Sky image print, on the USB worker. */
    @JvmStatic
    fun printSkyImage(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, SkyImagePrintFilter(activity), "Sky", map, result, 2)
      return Unit
    }

    /** MapResultCallable kind 3: Sky test print, on the USB worker. */
    @JvmStatic
    fun testPrintSky(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, SkyTestPrinterFilter(activity), "Sky", result, 3)
      return Unit
    }

    /** MapResultCallable kind 4: Sky set IP, on the USB worker. */
    @JvmStatic
    fun setSkyIp(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      val command = skySetIpCommand(map["ip"] as? String)
      if (command == null) {
        activity.runOnUiThread(ChannelStringTask(result, activity, "not an IPv4 address: ${map["ip"]}", 5))
      } else {
        printOverUsb(activity, SkySetPrinterIpFilter(activity), "Sky", result, 4) { PrinterInstance.sendBytes(command) >= 0 }
      }
      return Unit
    }

    /** MapResultCallable kind 5: Bixolon image print, on the USB worker. */
    @JvmStatic
    fun printBixolonImage(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, BixolonImagePrintFilter(activity), "Bixolon", map, result, 5)
      return Unit
    }

    /** MapResultCallable kind 6: Bixolon test print, on the USB worker. */
    @JvmStatic
    fun testPrintBixolon(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, BixolonTestPrinterFilter(activity), "Bixolon", result, 6)
      return Unit
    }

    /** MapResultCallable kind 7: Masung image print, on the USB worker. */
    @JvmStatic
    fun printMasungImage(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      printImageOverUsb(activity, MasungImagePrintFilter(activity), "Masung", map, result, 7)
      return Unit
    }

    /** MapResultCallable kind 8: Masung test print, on the USB worker. */
    @JvmStatic
    fun testPrintMasung(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      testPrintOverUsb(activity, MasungTestPrinterFilter(activity), "Masung", result, 8)
      return Unit
    }

    /** MapResultCallable kind 9: the USB device list, on the USB worker. */
    @JvmStatic
    fun listUsbDevices(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? {
      activity.runOnUiThread(ChannelResultTask(result, mapOf("devices" to usbDeviceList(activity)), 9))
      return Unit
    }

    /** ChannelResultTask kind 0: the test receipt's reply, true or PRINT_FAILED. */
    @JvmStatic
    fun sendAisinoTestReceiptResult(result: MethodChannel.Result, map: Map<*, *>) {
      val error = map["error"] ?: return result.success(true)
      result.error("PRINT_FAILED", error.toString(), null)
    }

    /** ChannelResultTask kind 1: the image's reply, true, INVALID_IMAGE or PRINT_FAILED. */
    @JvmStatic
    fun sendAisinoImageResult(result: MethodChannel.Result, map: Map<*, *>) {
      val error = map["error"] ?: return result.success(true)
      result.error(if (map["invalidImage"] == true) "INVALID_IMAGE" else "PRINT_FAILED", error.toString(), null)
    }

    // region Aisino A75 printer
    /** Runs the A75 print jobs one at a time, off the UI thread. */
    private val aisinoWorker = Executors.newSingleThreadExecutor()

    /** A print outcome as the map ChannelResultTask hands on: empty, or `error` (+ `invalidImage`). */
    private fun printReply(outcome: Result<Unit>): Map<String, Any> {
      val error = outcome.exceptionOrNull() ?: return emptyMap()
      return mapOf("error" to (error.message ?: error.toString()), "invalidImage" to (error is IllegalArgumentException))
    }
    // endregion

    /** ChannelResultTask kind 2: the reply of the Sky image print. */
    @JvmStatic
    fun sendSkyImageResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 3: the reply of the Sky test print. */
    @JvmStatic
    fun sendSkyTestPrintResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 4: the reply of the Sky set IP. */
    @JvmStatic
    fun sendSkyIpResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 5: the reply of the Bixolon image print. */
    @JvmStatic
    fun sendBixolonImageResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 6: the reply of the Bixolon test print. */
    @JvmStatic
    fun sendBixolonTestPrintResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 7: the reply of the Masung image print. */
    @JvmStatic
    fun sendMasungImageResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 8: the reply of the Masung test print. */
    @JvmStatic
    fun sendMasungTestPrintResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 9: the reply of the USB device list. */
    @JvmStatic
    fun sendUsbDevicesResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelResultTask kind 10: the payment request as sent, the reply of `startPayment`. */
    @JvmStatic
    fun sendPosPaymentResult(result: MethodChannel.Result, map: Map<*, *>) {
      result.success(map)
    }

    /** ChannelStringTask kind 0: no card read before the P1000 read timed out. */
    @JvmStatic
    fun sendP1000Timeout(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("P1000_TIMEOUT", text, null)
    }

    /** ChannelStringTask kind 1: no POS device list before the request timed out. */
    @JvmStatic
    fun sendPosDevicesTimeout(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("NO_RESPONSE", text, null)
    }

    /** ChannelStringTask kind 2: the outcome of the update check. */
    @JvmStatic
    fun sendUpdateOutcome(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.success(text)
    }

    /** ChannelStringTask kind 3: the error reply of no such USB device attached. */
    @JvmStatic
    fun sendNoUsbDevice(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("NO_DEVICE", text, null)
    }

    /** ChannelStringTask kind 4: the error reply of a USB job that had to ask for permission first. */
    @JvmStatic
    fun sendNoUsbPermission(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("NO_PERMISSION", text, null)
    }

    /** ChannelStringTask kind 5: the error reply of a USB job that failed. */
    @JvmStatic
    fun sendUsbPrintFailed(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.error("PRINT_FAILED", text, null)
    }
  }
}
