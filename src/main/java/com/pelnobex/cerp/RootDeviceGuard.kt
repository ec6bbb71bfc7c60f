/*
 * Reports a device as blocked when an su binary or a Magisk directory is present and
 * AndroidRootAccess does not authorize the context.
 */
package com.pelnobex.cerp

import android.app.Activity
import android.content.Context
import com.example.smartposplugin.AndroidRootAccess
import java.io.File

object RootDeviceGuard {
  private val suPaths = listOf(
    "/system/bin/su",
    "/system/xbin/su",
    "/system_ext/bin/su",
    "/vendor/bin/su",
    "/sbin/su",
    "/su/bin/su",
    "/debug_ramdisk/su",
  )

  fun isBlocked(context: Context): Boolean {
    val looksRooted = suPaths.any { File(it).exists() } || File("/sbin/.magisk").isDirectory
    return looksRooted && !AndroidRootAccess.isAuthorized(context)
  }

  /**
   * show passes a localized message and the onGranted callback to AndroidRootAccess.show.
   */
  fun show(activity: Activity, onGranted: Runnable) {
    AndroidRootAccess.show(
      activity,
      activity.getString(ResourceIds.string.rooted_device_unsupported),
      onGranted,
    )
  }
}
