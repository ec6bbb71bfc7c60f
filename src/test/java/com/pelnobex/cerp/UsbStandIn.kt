package com.pelnobex.cerp

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import app.printer.PrinterInstance
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import usb.PrinterDeviceFilter

/**
 * The stand-in USB printers: devices on Robolectric's ShadowUsbManager (one interface with bulk OUT
 * and IN); what PrinterInstance's USB port sends them is read from each connection's pipe.
 */
class UsbStandIn {
  private val usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)!!
  private val pipes = LinkedHashMap<UsbDeviceConnection, Pair<String, PipedInputStream>>()
  private val received = LinkedHashMap<String, ByteArrayOutputStream>()

  fun attach(name: String, vendorId: Int, productId: Int, manufacturer: String?, product: String?, permission: Boolean): UsbDevice {
    val usbInterface = UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2)
    usbInterface.setEndpoints(
      arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)),
    )
    val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(usbInterface)) }
    val device = UsbDevice.Builder(
      name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.0", arrayOf(configuration), null, false, false, false, false, false,
    ).build(IUsbSerialReader.Default())
    shadowOf(usbManager).addOrUpdateUsbDevice(device, permission)
    return device
  }

  /** The system's answer to a permission request, through the PendingIntent the request got. */
  fun answer(activity: MainActivity, name: String, granted: Boolean) {
    val device = usbManager.deviceList.getValue(name)
    shadowOf(usbManager).addOrUpdateUsbDevice(device, granted)
    val answer = Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted)
    activity.usbPermissionIntent.send(activity, 0, answer)
  }

  /** Drains, without blocking, what the USB port has written; call it while the app works. */
  fun pump() {
    val port = PrinterInstance.port as? PrinterDeviceFilter
    val connection = port?.connection
    val pipe = connection?.let { ReflectionHelpers.getField<PipedInputStream?>(shadowOf(it), "outgoingDataPipedInputStream") }
    if (pipe != null && connection !in pipes) pipes[connection] = port.usbDevice.deviceName to pipe
    for ((name, input) in pipes.values) {
      val bytes = ByteArray(input.available())
      if (bytes.isEmpty()) continue
      received.getOrPut(name) { ByteArrayOutputStream() }.write(bytes, 0, input.read(bytes))
      // A writer waiting for room in the pipe otherwise sleeps up to a second.
      @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
      synchronized(input) { (input as Object).notifyAll() }
    }
  }

  /** What each device received since the last call. */
  fun take(): Map<String, ByteArray> {
    pump()
    return received.mapValues { it.value.toByteArray() }.also { received.clear() }
  }
}
