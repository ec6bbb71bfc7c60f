/*
 * Checks requestPosDevices on the pos_devices channel. The call broadcasts
 * ACTION_REQUEST_POS_DEVICES and is answered exactly once, either from the first
 * ACTION_POS_DEVICES broadcast or with NO_RESPONSE after timeoutMs.
 */
package com.pelnobex.cerp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PosDevicesTest {

  @Test
  fun deviceListRequestIsAnsweredOnceByTheReply() {
    val dart = DartProbe()
    val replies = dart.call("pos_devices", "requestPosDevices")
    assertEquals(MainActivity.ACTION_REQUEST_POS_DEVICES, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
    dart.broadcast(MainActivity.ACTION_POS_DEVICES, "extra_pos_devices_json" to "[{\"name\":\"P1000\"}]", "extra_pos_devices_count" to 1)
    // Once the call is answered, a second reply and twenty idle seconds add nothing, so later
    // broadcasts and the timeout are both ignored.
    dart.broadcast(MainActivity.ACTION_POS_DEVICES, "extra_pos_devices_count" to 2)
    dart.idle(20000)
    assertEquals(listOf(mapOf("devicesJson" to "[{\"name\":\"P1000\"}]", "count" to 1, "timestamp" to 0L)), replies)
  }

  @Test
  fun withoutReplyTheRequestTimesOutOnce() {
    val dart = DartProbe()
    val replies = dart.call("pos_devices", "requestPosDevices", mapOf("timeoutMs" to 500))
    // At 499 of 500 ms nothing has been answered. The next millisecond fires the timeout, and the
    // late device list that follows is not answered again.
    dart.idle(499)
    assertEquals(emptyList<Any>(), replies)
    dart.idle(1)
    dart.broadcast(MainActivity.ACTION_POS_DEVICES, "extra_pos_devices_count" to 1)
    assertEquals(listOf("error NO_RESPONSE"), replies)
  }
}
