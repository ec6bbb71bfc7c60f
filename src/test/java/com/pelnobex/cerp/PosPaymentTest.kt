/*
 * Checks the pos_payment channel and its event stream. startPayment replies with the id and amount
 * and broadcasts ACTION_POS_PAYMENT. Each ACTION_POS_PAYMENT_RESULT broadcast becomes one map
 * event on pos_payment_events, but only while that stream is listened to. The event copies every
 * extra and then sets its named fields from the extra_pos_payment_* ones.
 */
package com.pelnobex.cerp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PosPaymentTest {

  private val result = MainActivity.ACTION_POS_PAYMENT_RESULT

  @Test
  fun paymentRequestIsSentAndItsResultReachesDart() {
    val dart = DartProbe()
    dart.listen("pos_payment_events")
    // The Int amount 150000 comes back as a Long, both in the reply and in the broadcast extra.
    assertEquals(listOf(mapOf("id" to "o-1", "amount" to 150000L)), dart.call("pos_payment", "startPayment", mapOf("amount" to 150000, "id" to "o-1")))
    val request = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
    assertEquals(MainActivity.ACTION_POS_PAYMENT, request.action)
    assertEquals(150000L, request.getLongExtra(MainActivity.EXTRA_POS_PAYMENT_AMOUNT, 0))
    dart.broadcast(result, "extra_pos_payment_success" to true, "extra_pos_payment_id" to "o-1", "extra_pos_payment_timestamp" to 1700000000000L)
    val event = dart.received.single() as Map<*, *>
    // A successful result gets the status success.
    assertEquals(listOf("success", true, "o-1", 1700000000000L), listOf(event["status"], event["success"], event["id"], event["timestamp"]))
  }

  @Test
  fun failureStatusFallsBackFromErrorCodeToResponseCodeToMessage() {
    val dart = DartProbe()
    dart.listen("pos_payment_events")
    dart.broadcast(result, "extra_pos_payment_error_code" to "E7", "extra_pos_payment_response_code" to "51")
    dart.broadcast(result, "extra_pos_payment_response_code" to "51", "extra_pos_payment_message" to "declined")
    dart.broadcast(result, "extra_pos_payment_message" to "declined")
    dart.broadcast(result, "extra_pos_payment_success" to false)
    // A raw "status" extra keeps the derived one from being set, even on success.
    dart.broadcast(result, "extra_pos_payment_success" to true, "status" to "PENDING")
    // Traced in order: error code E7 beats response code 51, then 51 beats the message, then the
    // message is used alone, then a failure with none of them gets error, and finally a raw
    // PENDING stays even though success is true.
    assertEquals(listOf("E7", "51", "declined", "error", "PENDING"), dart.received.map { (it as Map<*, *>)["status"] })
  }

  @Test
  fun extrasAreCopiedAndNormalizedThenNamedFieldsWin() {
    val dart = DartProbe()
    // Nobody listens yet: the result is dropped.
    dart.broadcast(result, "extra_pos_payment_success" to true)
    assertTrue(dart.received.isEmpty())
    dart.listen("pos_payment_events")
    val before = System.currentTimeMillis()
    // The raw success and message extras are overwritten by the named fields. success becomes
    // false because no extra_pos_payment_success is given, and message becomes ok.
    dart.broadcast(
      result,
      "success" to "raw", "message" to "raw", "extra_pos_payment_message" to "ok",
      "extra_pos_payment_timestamp" to "not a long", "rate" to 1.5f, "codes" to arrayOf("a", "b"),
      "terminal" to DartProbe.bundle("serial" to "T1", "slot" to 2),
    )
    val event = dart.received.single() as Map<*, *>
    // The Float 1.5 arrives as a Double, the string array as a list, and the nested Bundle as a
    // map.
    assertEquals(listOf(false, "ok", 1.5, listOf("a", "b"), mapOf("serial" to "T1", "slot" to 2)),
      listOf(event["success"], event["message"], event["rate"], event["codes"], event["terminal"]))
    // A payment time that is not a long falls back to the receive time.
    assertTrue(event["timestamp"] as Long >= before)
  }
}
