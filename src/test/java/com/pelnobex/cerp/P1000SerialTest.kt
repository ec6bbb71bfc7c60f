/*
 * Checks readMifareSerial on the p1000 channel. The call sends ACTION_P1000_READ_MIFARE, and its
 * one reply comes from a later com.pec.ThirdCompany broadcast. Error wins over TimeOut, which wins
 * over a MifareResult serial, and a result without a serial keeps the call waiting until its
 * timeout.
 */
package com.pelnobex.cerp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class P1000SerialTest {

  private val pec = "com.pec.ThirdCompany"

  @Test
  fun cardSerialIsRead() {
    val dart = DartProbe()
    val replies = dart.call("p1000", "readMifareSerial")
    assertEquals(MainActivity.ACTION_P1000_READ_MIFARE, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
    // The UID: prefix and the trailing semicolon are stripped, so the reply is 04a224b2c35e80.
    dart.broadcast(pec, "MifareResult" to "UID:04a224b2c35e80;")
    assertEquals(listOf("04a224b2c35e80"), replies)
  }

  @Test
  fun errorWinsOverTimeOutWhichWinsOverMifareResult() {
    val dart = DartProbe()
    val first = dart.call("p1000", "readMifareSerial")
    // With all three extras the reply is P1000_ERROR, and without Error it is P1000_TIMEOUT, so
    // MifareResult loses in both cases.
    dart.broadcast(pec, "Error" to "busy", "TimeOut" to "late", "MifareResult" to "04A224B2")
    val second = dart.call("p1000", "readMifareSerial")
    dart.broadcast(pec, "TimeOut" to "late", "MifareResult" to "04A224B2")
    assertEquals(listOf(listOf("error P1000_ERROR"), listOf("error P1000_TIMEOUT")), listOf(first, second))
  }

  @Test
  fun resultWithoutSerialKeepsWaitingUntilTheTimeout() {
    val dart = DartProbe()
    val replies = dart.call("p1000", "readMifareSerial", mapOf("timeoutMs" to 1000))
    // A blank value and text with no serial in it both leave the call unanswered.
    dart.broadcast(pec, "MifareResult" to " ")
    dart.broadcast(pec, "MifareResult" to "no card yet")
    assertEquals(emptyList<Any>(), replies)
    dart.idle(1000)
    // Once timed out, the receiver is gone: a late serial is not answered again.
    dart.broadcast(pec, "MifareResult" to "04A224B2")
    assertEquals(listOf("error P1000_TIMEOUT"), replies)
  }
}
