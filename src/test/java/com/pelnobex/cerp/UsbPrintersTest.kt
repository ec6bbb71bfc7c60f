package com.pelnobex.cerp

import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.util.Base64
import app.printer.Alignment
import app.printer.PrinterInstance
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import usb.UsbDeviceManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbConnection::class])
class UsbPrintersTest {
  private lateinit var dart: DartProbe
  private val usb = UsbStandIn()

  @Before
  fun start() {
    // JUnit makes a new instance for each test, so every test gets its own DartProbe and its own
    // UsbStandIn.
    dart = DartProbe()
  }

  @Test
  fun skyPrintsAnImageAsRasterLinesAndSendsItsSetIpCommand() {
    usb.attach(SKY, 0x0483, 0x5743, "SKY", "POS-80", permission = true)
    assertEquals(mapOf("brand" to "Sky", "deviceName" to SKY), call("sky", "printImage", mapOf("image" to png())))
    // Two lines of 8 black and 8 white dots (SYN, length, bytes, NAK 1), then ESC d 3.
    assertArrayEquals(bytes(0x16, 2, 0xFF, 0, 0x15, 1, 0x16, 2, 0xFF, 0, 0x15, 1, 0x1B, 0x64, 3), RecordingUsbConnection.take()[SKY])
    assertEquals(mapOf("brand" to "Sky", "deviceName" to SKY), call("sky", "setIp", mapOf("ip" to "192.168.1.50")))
    // The four address octets follow the three command bytes; bytes() turns 192 and 168 into
    // negative byte values.
    assertArrayEquals(bytes(0x1F, 0x49, 0x50, 192, 168, 1, 50), RecordingUsbConnection.take()[SKY])
    assertEquals("error PRINT_FAILED", call("sky", "setIp", mapOf("ip" to "192.168.1")))
  }

  @Test
  fun bixolonIsKnownByItsVendorIdAndPrintsTheTestText() {
    // Before any device is attached, the channel finds no printer and answers error NO_DEVICE.
    assertEquals("error NO_DEVICE", call("bixolon", "testPrint"))
    // With a null manufacturer and product, only vendorId 0x1504 is left to mark this device as a
    // Bixolon.
    usb.attach(BIXOLON, 0x1504, 0x0006, null, null, permission = true)
    assertEquals(mapOf("brand" to "Bixolon", "deviceName" to BIXOLON), call("bixolon", "testPrint"))
    val sent = String(RecordingUsbConnection.take()[BIXOLON]!!, Charsets.ISO_8859_1)
    assertEquals("\u001Ba\u0001CERP\nBixolon USB printer test\n\u001Ba\u0000\u001Bd\u0003", sent)
  }

  @Test
  fun masungAsksForPermissionAndPrintsOnceGranted() {
    usb.attach(MASUNG, 0x0FE6, 0x811E, "Masung", "MS-D347", permission = false)
    assertEquals("error NO_PERMISSION", call("masung", "printImage", mapOf("image" to png())))
    usb.answer(dart.controller.get(), MASUNG, granted = true)
    dart.idle()
    val (method, pushed) = dart.received.single() as List<*>
    assertEquals("devicesChanged", method)
    assertEquals("permission granted: $MASUNG", (pushed as Map<*, *>)["reason"])
    assertEquals(true, ((pushed["devices"] as List<*>).single() as Map<*, *>)["hasPermission"])
    assertEquals(mapOf("brand" to "Masung", "deviceName" to MASUNG), call("masung", "printImage", mapOf("image" to png())))
    // 15 bytes is the length of the Sky sequence for the same PNG: two 6-byte raster lines and the
    // 3-byte feed.
    assertEquals(15, RecordingUsbConnection.take()[MASUNG]!!.size)
  }

  @Test
  fun listsCompatiblePrintersFirstThenByVendorIdThenByProductId() {
    usb.attach("/dev/bus/usb/001/001", 0x0001, 0x0001, "Acme", "Keyboard", permission = true)
    usb.attach("/dev/bus/usb/001/002", 0x1504, 0x0001, null, null, permission = true)
    usb.attach("/dev/bus/usb/001/003", 0x0483, 0x0002, "Masung", null, permission = false)
    usb.attach("/dev/bus/usb/001/004", 0x0483, 0x0001, "SKY", null, permission = true)
    val devices = (call("usb_devices", "listDevices") as Map<*, *>)["devices"] as List<*>
    // The keyboard (vendor 0x0001) comes last despite the lowest vendorId, because it is not
    // compatible. Among the rest, vendor 0x0483 comes before 0x1504, and within 0x0483 product 1
    // (004) comes before product 2 (003).
    assertEquals(listOf("004", "003", "002", "001"), devices.map { ((it as Map<*, *>)["deviceName"] as String).takeLast(3) })
    val masung = mapOf(
      "deviceName" to "/dev/bus/usb/001/003", "vendorId" to 0x0483, "productId" to 2, "manufacturerName" to "Masung",
      "productName" to null, "compatible" to true, "printerClass" to true, "hasPermission" to false,
    )
    assertEquals(masung, devices[1])
    assertEquals(false, (devices[3] as Map<*, *>)["compatible"])
  }

  /** The printer SDK on a Sky printer: a centred image wider than the 576-dot line starts at 0; UsbDeviceManager writes out. */
  @Test
  fun wideCentredRasterFitsItsLinesAndTheUsbManagerWritesOut() {
    usb.attach(SKY, 0x0483, 0x5743, "SKY", "POS-80", permission = true)
    val context = RuntimeEnvironment.getApplication()
    val device = context.getSystemService(UsbManager::class.java).deviceList.getValue(SKY)
    PrinterInstance.getUsbInstance(context, device, null)
    assertTrue(PrinterInstance.openConnection())
    PrinterInstance.printBitmapRaster(Bitmap.createBitmap(600, 1, Bitmap.Config.ARGB_8888), Alignment.CENTER)
    PrinterInstance.closePrinter()
    // SYN, length, 75 image bytes, NAK 1
    assertEquals(79, RecordingUsbConnection.take()[SKY]!!.size)
    val manager = UsbDeviceManager(context).apply { connectDevice(device) }
    // write returns the count of bytes sent, here 2, and take() shows they reached the device
    // unchanged.
    assertEquals(2, manager.write(bytes(0x1B, 0x40)))
    assertArrayEquals(bytes(0x1B, 0x40), RecordingUsbConnection.take()[SKY])
    manager.close()
  }

  /** Calls as Dart would; the reply (an error as "error CODE") once the app has answered. */
  private fun call(channel: String, method: String, arguments: Any? = null): Any? = dart.call(channel, method, arguments, 20_000).single()

  /**
   * Lets expected bytes be written as 0..255; toByte wraps, so 0xFF becomes -1 and 192 becomes
   * -64.
   */
  private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

  /** A 16 x 2 PNG: 8 black dots then 8 white on each line. */
  private fun png() = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAACCAAAAAB0hgMtAAAAEUlEQVR42mNggIL/UMCALgAAz1IP8btqvyMAAAAASUVORK5CYII=", 0)

  private companion object {
    const val SKY = "/dev/bus/usb/001/002"
    const val BIXOLON = "/dev/bus/usb/001/003"
    const val MASUNG = "/dev/bus/usb/001/004"
  }
}
