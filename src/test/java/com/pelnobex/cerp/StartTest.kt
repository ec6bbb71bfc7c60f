/*
 * Starts MainActivity through DartProbe and checks that no dialog stands in the way here and that
 * the update channel answers getAppVersion with the build's own version; it then opens
 * RootDeviceGuard's dialog directly, as a rooted device would meet it.
 */
package com.pelnobex.cerp

import android.app.AlertDialog
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

  @Test
  fun startPassesTheGateHereWhileARootedDeviceMeetsThePinDialog() {
    val dart = DartProbe()
    val activity = dart.controller.get()
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
    val version = mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME)
    assertEquals(listOf(version), dart.call("update", "getAppVersion"))

    var granted = false
    // The callback only sets granted, so granted still being false after the positive click shows
    // that the PIN "1234" was refused.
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
    // Running the looper before isFinishing is read lets any queued work from the cancel click be
    // handled first.
    dart.idle()
    assertTrue(activity.isFinishing)
  }
}
