package com.pelnobex.cerp

import android.util.Base64
import com.allavio.esc.connect.WiFiOperator
import com.allavio.esc.constant.PrinterCMD
import com.allavio.tspl.connect.BaseOperator
import com.allavio.tspl.printer.PrinterTSPL
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import zpl.ZPLPrinterHelper

/** The smartposplugin channel as Dart calls it, one printer a test. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbConnection::class])
class SmartposPluginTest {
  /**
   * The image argument of every image print; the assertions below expect its raster as 2 bytes
   * wide and 8 rows high.
   */
  private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAAAAADVHSBLAAAAEElEQVR4nGNg+E8AMtBFBQDweD/BODdnOwAAAABJRU5ErkJggg==", 0)

  private lateinit var dart: DartProbe

  @Before
  fun start() {
    dart = DartProbe()
  }

  /** Calls the plugin as Dart does and waits for the reply on the UI thread. */
  private fun call(method: String, args: Map<String, Any?>? = null): Any? = dart.call("smartposplugin", method, args, 10_000, prefix = "").single()

  @Test
  fun sunmiBindsPrintsReceiptAndShowsLcdText() {
    // With SUNMI as manufacturer isSunmiDevice answers true, and bindSunmi registers a recording
    // service for the intent the plugin binds.
    ShadowBuild.setManufacturer("SUNMI")
    val service = SmartposStandIns.bindSunmi()
    assertEquals(true, call("isSunmiDevice"))
    call("sunmiInit")
    val receipt = mapOf("storeName" to "Shop", "items" to listOf(mapOf("desc" to "Tea", "qty" to 2, "price" to 1500, "total" to 3000)), "total" to 3000)
    assertEquals(0, call("sunmiPrintReceipt", receipt))
    assertEquals(0, call("sunmiShowLcdText", mapOf("lines" to listOf("Total", "3,000"))))
    assertEquals(0, call("sunmiPrinterStatus"))
    // received keeps call order, so the init's LCD commands come before the receipt's first
    // printed line.
    assertEquals(listOf("sendLCDCommand(1)", "sendLCDCommand(2)", "sendLCDCommand(4)", "4()", "setAlignment(1)", "printText(\"Shop\\n\")"), service.received.take(6))
    // Amounts reach the service with thousands separators (1500 as 1,500); these calls are checked
    // only for presence, not position.
    assertTrue(service.received.containsAll(listOf("printColumnsString([Tea, 2, 1,500, 3,000], [5, 2, 2, 3], [0, 2, 2, 2])", "h()", "sendLCDMultiString([Total, 3,000], [2, 2])")))
    call("sunmiRelease")
  }

  @Test
  fun axiomPrintsImageToNetworkPrinter() {
    // Port 0 takes a free port; the reader copies until the plugin closes its socket, so the join
    // waits for the whole print.
    val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    val bytes = ByteArrayOutputStream()
    val reader = thread { server.accept().use { it.getInputStream().copyTo(bytes) } }
    val args = mapOf("type" to "network", "host" to "127.0.0.1", "port" to server.localPort, "image" to png)
    assertEquals("{\"result\":0,\"response\":\"AXIOM image printed\"}", call("axiomPrintImage", args))
    reader.join(5000)
    server.close()
    // The image job must end with three line feeds (10) and hold more than those.
    assertTrue(bytes.size() > 3 && bytes.toByteArray().takeLast(3) == listOf<Byte>(10, 10, 10))
  }

  @Test
  fun ocomListsItsUsbPrinterAndPrintsText() {
    // Attaches a device at this path with these ids, which the plugin lists as a compatible,
    // printer-class OCOM-M1106.
    UsbStandIn().attach("/dev/bus/usb/001/002", 1155, 22336, null, null, true)
    val list = call("ocomListUsbPrinters") as List<*>
    assertEquals(mapOf("path" to "/dev/bus/usb/001/002", "vendorId" to 1155, "productId" to 22336, "model" to "OCOM-M1106",
      "brand" to "OCOM-M1106", "compatible" to true, "printerClass" to true), list.single())
    assertEquals("{\"result\":0,\"response\":\"OCOM text printed\"}", call("ocomPrintText", mapOf("text" to "Hi")))
    // The recorded bulk writes for that device: ESC @ to initialise, the text, then three line
    // feeds.
    assertArrayEquals(byteArrayOf(0x1b, 0x40, 'H'.code.toByte(), 'i'.code.toByte(), 10, 10, 10), RecordingUsbConnection.take()["/dev/bus/usb/001/002"])
  }

  @Test
  fun citaqPrintsRawBytesOnItsSerialPort() {
    val port = File.createTempFile("citaq", ".tty").apply { deleteOnExit() }
    // The serial library opens whatever path this property names for /dev/ttyS1, so the plugin's
    // writes land in the temp file, read only after citaqClose.
    System.setProperty("android_serialport_api./dev/ttyS1", port.path)
    assertEquals(0, call("citaqGetStatus"))
    assertEquals(0, call("citaqPrintRaw", mapOf("data" to byteArrayOf(0x1b, 0x40, 0x41))))
    call("citaqClose")
    assertArrayEquals(byteArrayOf(0x1b, 0x40, 0x41), port.readBytes())
  }

  @Test
  fun failuresAnswerTheirResponseDataCodes() {
    // Binding and closing a server leaves a local port that refuses connections.
    val closed = ServerSocket(0).run { localPort.also { close() } }
    // Each failure has its code: -1 for a missing image (even for type usb) or an unknown type, -4
    // when the connection fails, and -2 when no OCOM USB device is attached.
    assertEquals("{\"result\":-1,\"response\":\"Image data is empty\"}", call("axiomPrintImage", mapOf("type" to "usb")))
    assertEquals("{\"result\":-1,\"response\":\"Unsupported connection type: serial\"}",
      call("axiomPrintImage", mapOf("type" to "serial", "image" to png)))
    assertEquals("{\"result\":-4,\"response\":\"Unable to connect to AXIOM printer\"}",
      call("axiomPrintImage", mapOf("type" to "network", "host" to "127.0.0.1", "port" to closed, "image" to png)))
    assertEquals("{\"result\":-2,\"response\":\"OCOM USB printer not found\"}", call("ocomPrintImage", mapOf("image" to png)))
  }

  /** A network printer on 127.0.0.1's raw port 9100 (the helpers give no port): the bytes of each of n connections. */
  private fun rawPortPrinter(connections: Int): () -> List<ByteArray> {
    // Fixed port 9100, so this fails if the port is busy. The reader accepts exactly n connections
    // in turn and reads each to its end, and the returned function joins for up to 5 s before
    // handing back the list in connection order.
    val server = ServerSocket(9100, connections, InetAddress.getLoopbackAddress())
    val received = ArrayList<ByteArray>()
    val reader = thread { server.use { repeat(connections) { _ -> server.accept().use { received.add(it.getInputStream().readBytes()) } } } }
    return { reader.join(5000); received }
  }

  @Test
  fun kmaxPrintsStyledTextAndImageAsEscPos() {
    // Made before any server listens, so it answers the -4 connect failure.
    assertEquals("{\"result\":-4,\"response\":\"Unable to connect to KMAX printer\"}",
      call("kmaxPrintText", mapOf("type" to "wifi", "host" to "127.0.0.1", "text" to "Hi")))
    val printer = rawPortPrinter(2)
    assertEquals("{\"result\":0,\"response\":\"KMAX text printed\"}",
      call("kmaxPrintText", mapOf("type" to "network", "host" to "127.0.0.1", "text" to "Hi", "alignment" to 1, "bold" to true)))
    assertEquals("{\"result\":0,\"response\":\"KMAX image printed\"}",
      call("kmaxPrintImage", mapOf("type" to "network", "host" to "127.0.0.1", "image" to png, "feedLines" to 0, "cutMode" to 1)))
    val (text, image) = printer()
    // alignment 1 becomes ESC a 1 and bold becomes ESC ! 8, with GS B 0 and GS ! 0 left off; the
    // text job ends with ESC d 3 and ESC i 0.
    val escText = byteArrayOf(0x1b, 0x40, 0x1b, 0x61, 1, 0x1b, 0x21, 8, 0x1d, 0x42, 0, 0x1d, 0x21, 0, 'H'.code.toByte(), 'i'.code.toByte(), 10)
    assertArrayEquals(escText + byteArrayOf(0x1b, 0x64, 3, 0x1b, 0x69, 0), text)
    // ESC @, GS v 0 with 2 bytes x 8 rows of raster, then the cut of mode 1
    assertArrayEquals(byteArrayOf(0x1b, 0x40, 0x1d, 0x76, 0x30, 0, 2, 0, 8, 0), image.copyOf(10))
    // GS v 0 declares 2 bytes by 8 rows, i.e. 16 raster bytes at offsets 10..25; feedLines 0 adds
    // nothing, so ESC m 1 begins at 26 = 10 + 16.
    assertArrayEquals(byteArrayOf(0x1b, 0x6d, 1), image.copyOfRange(26, image.size))
  }

  /** KMAX's ESC Wi-Fi operator: each keeps its own socket, a read shorter than 10 ms ends; the print-end switch takes its flag. */
  @Test
  fun escWifiOperatorsKeepTheirOwnSocketsAndShortReadsEnd() {
    val servers = List(2) { ServerSocket(0, 1, InetAddress.getLoopbackAddress()) }
    // Each operator connects to its own server, so closing one must leave the other's socket open.
    val operators = servers.map { WiFiOperator(RuntimeEnvironment.getApplication()).apply { assertTrue(connectWifi("127.0.0.1", it.localPort)) } }
    // The servers send nothing, so the read can only end by running short; as a daemon a hung read
    // cannot keep the JVM alive, and the join gives it three seconds.
    val read = thread(isDaemon = true) { operators[0].readData(5) }
    read.join(3000)
    assertFalse(read.isAlive)
    operators[0].closeOperator()
    assertTrue(operators[1].isConnect())
    operators[1].closeOperator()
    servers.forEach { it.close() }
    assertFalse(PrinterCMD.getPrintEndSwitchCMD(true).contentEquals(PrinterCMD.getPrintEndSwitchCMD(false)))
  }

  /** TSPL's LIMITFEED and OFFSET end their lines, so the next command stands on its own. */
  @Test
  fun tsplLimitFeedAndOffsetEndTheirLines() {
    val sent = ByteArrayOutputStream()
    val printer = PrinterTSPL(object : BaseOperator {
      override fun isConnect() = true
      override fun closeOperator() = true
      override fun readData(timeout: Long) = ByteArray(0)
      override fun writeData(data: ByteArray) = true.also { sent.write(data) }
    }, "test")
    printer.limitFeed("10")
    printer.offset("2 mm")
    printer.print("1", "1")
    assertEquals("LIMITFEED 10\r\nOFFSET 2 mm\r\nPRINT 1,1\r\n", sent.toString())
  }

  @Test
  fun xt300TsplPrintsTextAndImageAsTsplCommands() {
    // Made before the raw-port server exists, so the connection fails with -4.
    assertEquals("{\"result\":-4,\"response\":\"Unable to connect to XT300 TSPL printer\"}",
      call("xt300TsplPrintText", mapOf("type" to "wifi", "ip" to "127.0.0.1", "text" to "Hi")))
    val printer = rawPortPrinter(2)
    assertEquals("{\"result\":0,\"response\":\"XT300 TSPL text printed\"}",
      call("xt300TsplPrintText", mapOf("type" to "network", "host" to "127.0.0.1", "text" to "Hi")))
    assertEquals("{\"result\":0,\"response\":\"XT300 TSPL image printed\"}",
      call("xt300TsplPrintImage", mapOf("type" to "network", "host" to "127.0.0.1", "image" to png)))
    val (text, image) = printer()
    // With no size given, the text label is 60 x 40 mm: CLS, the text at 10,10, then one copy.
    assertEquals("SIZE 60 mm,40 mm\r\nCLS\r\nTEXT 10,10,\"3\",0,1,1,1,\"Hi\"\r\nPRINT 1,1\r\n", String(text))
    val header = "SIZE 2 mm,1 mm\r\nCLS\r\nBITMAP 0,0,2,8,1,"
    assertEquals(header, String(image.copyOf(header.length)))
    // 2 x 8 = 16 bitmap bytes follow the BITMAP header, so PRINT starts 16 bytes after it.
    assertEquals("PRINT 1,1\r\n", String(image.copyOfRange(header.length + 16, image.size)))
  }

  @Test
  fun xt300ZplPrintsTextAndImageLabels() {
    val server = ServerSocket(0, 2, InetAddress.getLoopbackAddress())
    val labels = mutableListOf<String>()
    // Each label is read whole as ISO-8859-1, so every byte, 0xaa included, maps to one char.
    val reader = thread { repeat(2) { server.accept().use { labels.add(String(it.getInputStream().readBytes(), Charsets.ISO_8859_1)) } } }
    val printer = mapOf("type" to "network", "host" to "127.0.0.1", "port" to server.localPort)
    assertEquals("{\"result\":0,\"response\":\"XT300 ZPL text printed\"}", call("xt300ZplPrintText", printer + ("text" to "Hi")))
    assertEquals("{\"result\":0,\"response\":\"XT300 ZPL image printed\"}", call("xt300ZplPrintImage", printer + ("image" to png)))
    reader.join(5000)
    server.close()
    assertEquals("^XA\r\n^FO10,10^A0N,10,10^FDHi^FS\r\n^XZ\r\n", labels[0])
    // the 16 x 8 checkerboard, 2 bytes a row: black dots from the first pixel on even rows (1010...), the second on odd
    assertTrue(labels[1].startsWith("^XA\r\n") && labels[1].endsWith("^LL8\r\n^FO0,0\r\n^GFB,16,16,2," + "\u00aa\u00aaUU".repeat(4) + "\r\n^XZ\r\n"))
    // The reader took its two connections and the server is closed, so a third label cannot
    // connect; the helper's code -1 rides in the -4 reply.
    assertEquals("{\"result\":-4,\"response\":\"Unable to connect to XT300 ZPL printer (code -1)\"}", call("xt300ZplPrintText", printer + ("text" to "Hi")))
  }

  /** A ZPL firmware query still answers when the printer hangs up after its first reply. */
  @Test
  fun zplFirmwareVersionAnswersWhenThePrinterHangsUp() {
    val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    thread {
      // Reads the query, answers once, shuts its output, then drains input until the client
      // closes, so the hang-up comes right after the first reply.
      server.accept().use {
        it.getInputStream().read(ByteArray(64))
        it.getOutputStream().write("V1.0\r\n".toByteArray())
        it.shutdownOutput()
        it.getInputStream().readBytes()
      }
    }
    val zpl = ZPLPrinterHelper.getZPL(RuntimeEnvironment.getApplication())
    // PortOpen takes "WiFi,host,port" and answers 0 once connected.
    assertEquals(0, zpl.PortOpen("WiFi,127.0.0.1,${server.localPort}"))
    val versions = mutableListOf<String>()
    zpl.getFirmwareVersion { version, beta -> versions += listOf(version, beta) }
    zpl.PortClose()
    server.close()
    // The version still arrives after the hang-up, with an empty beta part.
    assertEquals(listOf("V1.0", ""), versions)
  }
}
