package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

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
  fun isSkyUsbDevice(device: UsbDevice): Boolean = TODO("#9")

  fun isBixolonUsbDevice(device: UsbDevice): Boolean = TODO("#9")

  fun isMasungUsbDevice(device: UsbDevice): Boolean = TODO("#9")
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
    reportPrintBridge.accept(intent)
    if (RootDeviceGuard.isBlocked(this)) {
      RootDeviceGuard.show(this, ActivityTask(this, 0))
    } else {
      initializeActivity(this)
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    reportPrintBridge.accept(intent)
  }

  companion object {
    private const val TAG = "MainActivity"

    // region #3 start and self-update
    @JvmStatic
    fun initializeActivity(activity: MainActivity) {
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
    @JvmStatic
    fun createUsbPermissionIntent(activity: MainActivity): Any? = TODO("#9")

    @JvmStatic
    fun provideActivityValue(activity: MainActivity): Any? = TODO("#9")

    @JvmStatic
    fun handleListResult(activity: MainActivity, list: List<*>, text: String?) {
      TODO("#9")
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

    /** Kind 8 (#9 usb). */
    @JvmStatic
    fun handleNinthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 9 (#9 usb). */
    @JvmStatic
    fun handleTenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 10 (#9 usb). */
    @JvmStatic
    fun handleEleventhChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 11 (#9 usb). */
    @JvmStatic
    fun handleTwelfthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 12 (#9 usb). */
    @JvmStatic
    fun handleThirteenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** MapResultCallable kind 0 (#8). */
    @JvmStatic
    fun runCerpMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 1 (#8). */
    @JvmStatic
    fun runSecondMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 2 (#9). */
    @JvmStatic
    fun runThirdMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 3 (#9). */
    @JvmStatic
    fun runFourthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 4 (#9). */
    @JvmStatic
    fun runFifthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 5 (#9). */
    @JvmStatic
    fun runSixthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 6 (#9). */
    @JvmStatic
    fun runSeventhMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 7 (#9). */
    @JvmStatic
    fun runEighthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 8 (#9). */
    @JvmStatic
    fun runNinthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 9 (#9). */
    @JvmStatic
    fun runTenthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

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

    /** ChannelResultTask kind 2 (#9). */
    @JvmStatic
    fun sendThirdMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 3 (#9). */
    @JvmStatic
    fun sendFourthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 4 (#9). */
    @JvmStatic
    fun sendFifthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 5 (#9). */
    @JvmStatic
    fun sendSixthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 6 (#9). */
    @JvmStatic
    fun sendSeventhMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 7 (#9). */
    @JvmStatic
    fun sendEighthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 8 (#9). */
    @JvmStatic
    fun sendNinthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 9 (#9). */
    @JvmStatic
    fun sendTenthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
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

    /** ChannelStringTask kind 3 (#9). */
    @JvmStatic
    fun sendFourthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }

    /** ChannelStringTask kind 4 (#9). */
    @JvmStatic
    fun sendFifthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }

    /** ChannelStringTask kind 5 (#9). */
    @JvmStatic
    fun sendSixthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }
  }
}
