package hub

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
  private val hub = HubConnection(HubProtocol(u4.n_2()))

  private fun payload(text: String) = ByteBuffer.wrap(text.toByteArray(UTF_8))

  @Test
  fun handshakeResponseIsReadUpToTheSeparatorAndMustHoldNoError() {
    val accepted = HubSession(hub, hub)
    accepted.handleMessages(payload("{}$RS"))
    assertTrue(accepted.handshakeReceived)
    assertTrue(accepted.failureSubject.f())

    val refused = HubSession(hub, hub)
    val error = assertThrows(RuntimeException::class.java) {
      refused.handleMessages(payload("""{"error":"Requested protocol 'json' is not available."}$RS"""))
    }
    assertEquals("An invalid handshake response was received from the server.", error.message)
    assertFalse(refused.handshakeReceived)
    assertSame(error, refused.failureSubject.c)

    assertThrows(BufferUnderflowException::class.java) { HubSession(hub, hub).handleMessages(payload("{}")) }
  }

  @Test
  fun invocationsAreFramedJsonBothWays() {
    val sent = mutableListOf<String>()
    val session = HubSession(hub, hub)
    session.transport = object : Transport {
      override fun start(url: String) = X6.d_2.a
      override fun stop() = X6.d_2.a
      override fun send(message: ByteBuffer): P6.a_2 {
        sent += UTF_8.decode(message).toString()
        return X6.d_2.a
      }
    }
    hub.connectionManager.setSession(session)
    assertThrows(RuntimeException::class.java) { hub.sendInvocationWithCallbacks(arrayOf("09121234567")) }
    hub.connectionManager.state = ConnectionState.CONNECTED
    hub.sendInvocationWithCallbacks(arrayOf("09121234567"))
    assertEquals(listOf("""{"type":1,"target":"RequestCustomerInfo","arguments":["09121234567"],"streamIds":[]}$RS"""), sent)

    val names = mutableListOf<Any?>()
    @Suppress("UNCHECKED_CAST")
    (hub.callbackRegistry.handlers as HashMap<String, Any?>)["CustomerInfo"] =
      listOf(HandlerEntry({ names += it[0] }, arrayOf(String::class.java)))
    // The handshake response and the messages after it may come in one payload; a ping is passed over.
    session.handleMessages(
      payload("{}$RS" + """{"type":1,"target":"CustomerInfo","arguments":["Sara"]}$RS{"type":6}$RS""" +
        """{"type":1,"target":"CustomerInfo","arguments":[""]}$RS"""),
    )
    // Arguments that do not match the handler's parameters reach no handler.
    session.handleMessages(payload("""{"type":1,"target":"CustomerInfo","arguments":[]}$RS"""))
    assertEquals(listOf("Sara", ""), names)
  }

  private companion object {
    const val RS = "\u001e"
  }
}
