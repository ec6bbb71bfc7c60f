package com.pelnobex.cerp

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

  @Test
  fun startPassesTheGateHereWhileARootedDeviceMeetsThePinDialog() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
    var reply: Any? = null
    FlutterEngine.ENGINES.last().binaryMessenger.callFromDart(
      "com.pelnobex.cerp/update",
      MethodCall("getAppVersion", null),
      object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
        override fun notImplemented() = Unit
      },
    )
    assertEquals(mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME), reply)

    var granted = false
    RootDeviceGuard.show(activity) { granted = true }
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertTrue(shadowOf(dialog).message.startsWith("This app does not run on a rooted device"))
    val pin = shadowOf(dialog).view as EditText
    pin.setText("1234")
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    assertEquals("The PIN was not accepted.", pin.error.toString())
    assertTrue(dialog.isShowing)
    assertFalse(granted)
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(activity.isFinishing)
  }
}
