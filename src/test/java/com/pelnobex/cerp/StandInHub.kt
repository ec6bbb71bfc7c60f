package com.pelnobex.cerp

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.android.controller.ServiceController

/**
 * The stand-in hub on 127.0.0.1: answers negotiate, the JSON handshake, and each "RequestCustomerInfo"
 * invocation with a "CustomerInfo" invocation carrying the name its own table holds for the number ("" when none).
 * [start] returns the address that the setting cerp.hub.url takes; [log] sees what it receives.
 */
class StandInHub(private val log: (String) -> Unit = {}) : AutoCloseable {
  private val server = MockWebServer()
  private val customers = CUSTOMERS

  /**
   * Holds each "CustomerInfo" reply until counted down, while the connection goes on (a test may set it, to let the
   * overlay be laid out first or to end the call before the name comes).
   */
  @Volatile var replyGate = CountDownLatch(0)

  /** Set once the app has closed a connection. */
  @Volatile var closedByApp = false

  fun start(): String {
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse = when {
        request.method == "POST" && request.path!!.startsWith("/hub/negotiate") -> MockResponse().setBody(NEGOTIATE)
        request.path!!.startsWith("/hub?id=") -> MockResponse().withWebSocketUpgrade(Session())
        else -> MockResponse().setResponseCode(404)
      }
    }
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    return "http://127.0.0.1:${server.port}/hub"
  }

  override fun close() = server.shutdown()

  private inner class Session : WebSocketListener() {
    override fun onMessage(webSocket: WebSocket, text: String) {
      for (record in text.split(RS).filter { it.isNotEmpty() }) {
        val message = JsonParser.parseString(record).asJsonObject
        if (message.has("protocol")) {
          log("hub <- handshake $record")
          webSocket.send("{}$RS")
        } else if (message.get("type")?.asInt == 1 && message.get("target").asString == "RequestCustomerInfo") {
          val phone = message.getAsJsonArray("arguments").firstOrNull()?.takeUnless { it.isJsonNull }?.asString
          val name = customers[phone] ?: ""
          log("hub <- RequestCustomerInfo $phone -> CustomerInfo \"$name\"")
          val reply = JsonObject().apply {
            addProperty("type", 1)
            addProperty("target", "CustomerInfo")
            add("arguments", JsonArray().apply { add(name) })
          }
          val gate = replyGate
          Thread { gate.await(); webSocket.send("$reply$RS") }.start()
        }
      }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
      log("hub: connection closed by the app")
      closedByApp = true
      webSocket.close(1000, null)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = Unit
  }

  companion object {
    private const val RS = "\u001e"
    private const val NEGOTIATE = """{"negotiateVersion":1,"connectionId":"c1","connectionToken":"t1",""" +
      """"availableTransports":[{"transport":"WebSockets","transferFormats":["Text"]}]}"""
    val CUSTOMERS = mapOf("09121234567" to "Sara Karimi", "02144556677" to "Pars Trading Co.")
  }
}

/**
 * The system's part for CustomerOverlayService under Robolectric, which starts no service by itself: runs
 * the service when the app starts it, destroys it when the app stops it, and reads its overlay window.
 */
class OverlayServiceHost {
  private var controller: ServiceController<CustomerOverlayService>? = null
  private var startId = 0

  /** Handles a started or stopped service intent; false if it is not CustomerOverlayService's. */
  fun handle(intent: Intent, started: Boolean): Boolean {
    if (intent.component?.className != CustomerOverlayService::class.java.name) return false
    if (started) {
      val service = controller ?: Robolectric.buildService(CustomerOverlayService::class.java, intent).create()
      controller = service
      service.withIntent(intent).startCommand(0, ++startId)
    } else {
      controller?.destroy()
      controller = null
    }
    return true
  }

  /** The overlay's phone and name, or null while no overlay is shown. */
  fun overlay(): Pair<String, String>? {
    val windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
    val view: View = Shadow.extract<ShadowWindowManagerImpl>(windows).views.firstOrNull { it.findViewById<View>(ResourceIds.id.tvPhone) != null }
      ?: return null
    fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
    return text(ResourceIds.id.tvPhone) to text(ResourceIds.id.tvName)
  }
}
