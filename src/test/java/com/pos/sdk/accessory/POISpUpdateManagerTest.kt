/*
 * Checks that a POISpUpdateManager.EventListener can unregister itself from inside its own
 * onSuccess and is still heard exactly once. A fake binder is registered under the service name
 * "com.pos.service.spupdate", and its registerListener keeps the listener that the manager hands
 * it. The test then calls that listener's onSuccess as the service would, runs the main looper,
 * and compares what was heard.
 */
package com.pos.sdk.accessory

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class POISpUpdateManagerTest {

  @Test
  fun aListenerMayUnregisterItselfFromItsCallback() {
    var service: IPosSPUpdateListener? = null
    ShadowServiceManager.addBinderService("com.pos.service.spupdate", IPosSPUpdate::class.java, object : IPosSPUpdate.Stub() {
      override fun setUpdateMode(mode: Int) {}
      override fun setNeedToVerify(needToVerify: Int) {}
      override fun setReboot(reboot: Int) {}
      // Capturing the listener here lets the test act as the service side; the other calls are
      // no-ops.
      override fun registerListener(listener: IPosSPUpdateListener) { service = listener }
      override fun unregisterListener(listener: IPosSPUpdateListener) {}
      override fun updateSpFirmware(firmware: String) {}
    })
    val heard = mutableListOf<String>()
    POISpUpdateManager.getDefault().registerListener(object : POISpUpdateManager.EventListener {
      override fun onSuccess(manager: POISpUpdateManager, operateType: Int, code: Int) {
        heard += "success"
        manager.unregisterListener(this)
      }
      override fun onError(manager: POISpUpdateManager, err: Int, flag: Int) {}
      override fun onProgressUpdate(manager: POISpUpdateManager, update: String) {}
    })
    // The !! fails here if the manager never passed a listener to the service's registerListener.
    service!!.onSuccess(1, 0)
    // Runs the main looper so that a callback posted there is delivered before the check.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("success"), heard)
  }
}
