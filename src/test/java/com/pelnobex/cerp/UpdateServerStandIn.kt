package com.pelnobex.cerp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Stand-in update server on this machine (127.0.0.1, a free port), for the tests and the start.
 * `GET /update.json` answers `{versionCode, versionName, apkUrl}`; `GET /cerp.apk` sends [apk], or 404 when
 * [apkMissing]. [served] lists what it answered.
 */
class UpdateServerStandIn(versionCode: Int, apkMissing: Boolean = false) : AutoCloseable {
  val apk = ByteArray(50_000) { it.toByte() }
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  private val base = "http://127.0.0.1:${server.address.port}"
  val address = "$base/update.json"
  val served: MutableList<String> = Collections.synchronizedList(mutableListOf())

  init {
    val info = """{"versionCode":$versionCode,"versionName":"1.0.$versionCode","apkUrl":"$base/cerp.apk"}"""
    server.createContext("/update.json") { answer(it, 200, info.toByteArray()) }
    server.createContext("/cerp.apk") { answer(it, if (apkMissing) 404 else 200, if (apkMissing) ByteArray(0) else apk) }
    server.start()
  }

  private fun answer(exchange: HttpExchange, code: Int, body: ByteArray) {
    served += "${exchange.requestMethod} ${exchange.requestURI} -> $code (${body.size} bytes)"
    exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    exchange.responseBody.use { it.write(body) }
  }

  override fun close() = server.stop(0)
}
