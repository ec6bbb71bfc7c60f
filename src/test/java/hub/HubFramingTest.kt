/*
 * Checks how HubSession.handleMessages reads the handshake response. A record holding an empty
 * JSON object sets handshakeReceived and completes failureSubject. A record carrying an error
 * field throws a RuntimeException with a fixed message, which is also stored as failureSubject's
 * error. A payload without the separator throws BufferUnderflowException.
 */
package hub

import com.google.gson.Gson
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The framing the hub client rests on: JSON records ended by 0x1E, the handshake response first. */
@RunWith(RobolectricTestRunner::class)
class HubFramingTest {
  private val hub = HubConnection(HubProtocol(Gson()))

  private fun payload(text: String) = ByteBuffer.wrap(text.toByteArray(UTF_8))

  @Test
  fun handshakeResponseIsReadUpToTheSeparatorAndMustHoldNoError() {
    // Each case builds its own HubSession so that no handshake state carries over from an earlier
    // case.
    val accepted = HubSession(hub, hub)
    accepted.handleMessages(payload("{}$RS"))
    assertTrue(accepted.handshakeReceived)
    assertTrue(accepted.failureSubject.hasComplete())

    val refused = HubSession(hub, hub)
    val error = assertThrows(RuntimeException::class.java) {
      refused.handleMessages(payload("""{"error":"Requested protocol 'json' is not available."}$RS"""))
    }
    assertEquals("An invalid handshake response was received from the server.", error.message)
    assertFalse(refused.handshakeReceived)
    assertSame(error, refused.failureSubject.error)

    // Without the trailing separator the record never ends, and reading past the end of the buffer
    // surfaces as BufferUnderflowException.
    assertThrows(BufferUnderflowException::class.java) { HubSession(hub, hub).handleMessages(payload("{}")) }
  }

  private companion object {
    const val RS = "\u001e"
  }
}
