/*
 * Tests the update channel's checkForUpdate against UpdateServerStandIn, a local server offering a
 * version code and an APK. A newer version is downloaded into cacheDir/updates under a
 * notification on the silent cerp_app_updates channel. The dialog's positive button then starts an
 * install view through the FileProvider. An unreachable server, the same version and a missing APK
 * each end the check with its own reply and show no dialog.
 */
package com.pelnobex.cerp

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SelfUpdateTest {
  private val dart = DartProbe()
  private val activity = dart.controller.get()
  private val manager = activity.getSystemService(NotificationManager::class.java)!!
  private val notifications = shadowOf(manager)
  private val newer = BuildConfig.VERSION_CODE + 1
  private val apkFile = File(activity.cacheDir, "updates/cerp-$newer.apk")

  /** Dart's `checkForUpdate`: its reply, the success text or "error CODE". */
  private fun checkForUpdate(url: String) = dart.call("update", "checkForUpdate", mapOf("url" to url), 20_000).single()

  @Test
  fun newerVersionIsDownloadedThenInstalledThroughTheFileProvider() {
    UpdateServerStandIn(newer).use { server ->
      assertEquals("downloaded", checkForUpdate(server.address))
      assertArrayEquals(server.apk, apkFile.readBytes())
      assertEquals("cerp_app_updates", notifications.getNotification(4712).channelId)
      // The updates channel is created without vibration.
      assertFalse(manager.getNotificationChannel("cerp_app_updates").shouldVibrate())
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
      // Lets the click's handling run before the started activity is read.
      dart.idle()
      val install = shadowOf(activity).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, install.action)
      assertEquals("application/vnd.android.package-archive", install.type)
      // The install gets a content URI over the same updates/cerp-N.apk path instead of the file
      // itself.
      assertEquals("content://com.pelnobex.cerp.fileprovider/updates/cerp-$newer.apk", install.data.toString())
    }
  }

  @Test
  fun unreachableServerSameVersionAndFailedDownloadEndTheCheck() {
    val closed = UpdateServerStandIn(newer).apply { close() }.address
    assertEquals("error UPDATE_CHECK_FAILED", checkForUpdate(closed))
    UpdateServerStandIn(BuildConfig.VERSION_CODE).use { server ->
      assertEquals("upToDate", checkForUpdate(server.address))
      // For the same version only one request reaches the server, so no download is tried.
      assertEquals(1, server.served.size)
    }
    UpdateServerStandIn(newer, apkMissing = true).use { server ->
      assertEquals("error UPDATE_DOWNLOAD_FAILED", checkForUpdate(server.address))
      assertFalse(apkFile.exists())
      // A failed download leaves no partial APK and posts no notification.
      assertNull(notifications.getNotification(4712))
    }
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
  }
}
