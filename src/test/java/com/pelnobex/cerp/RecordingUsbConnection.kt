package com.pelnobex.cerp

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.ByteArrayOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers

/**
 * #10 Robolectric's USB connection, keeping what the app's bulk transfers send by device name (Robolectric's own
 * pipe holds 1024 bytes and drops what is unread when the interface is released). Use with @Config(shadows = ...).
 */
@Implements(UsbDeviceConnection::class)
class RecordingUsbConnection : ShadowUsbDeviceConnection() {
  @RealObject
  private lateinit var connection: UsbDeviceConnection

  @Implementation
  public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
    val name = ReflectionHelpers.getField<UsbDevice>(connection, "mDevice").deviceName
    synchronized(received) { received.getOrPut(name) { ByteArrayOutputStream() }.write(buffer, offset, length) }
    return length
  }

  @Implementation
  public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
    bulkTransfer(endpoint, buffer, 0, length, timeout)

  companion object {
    private val received = LinkedHashMap<String, ByteArrayOutputStream>()

    /** A device with one interface of the given class, with a bulk OUT endpoint. */
    fun attach(name: String, vendorId: Int, productId: Int, interfaceClass: Int, permission: Boolean): UsbDevice {
      val usbInterface = UsbInterface(0, 0, null, interfaceClass, 0, 0)
      usbInterface.setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
      val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(usbInterface)) }
      val serial = object : IUsbSerialReader.Stub() {
        override fun getSerial(packageName: String?) = "1"
      }
      val device = UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0", arrayOf(configuration), null,
        false, false, false, false, false).build(serial)
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permission)
      return device
    }

    /** What each device was sent since the last call, by device name. */
    fun take(): Map<String, ByteArray> = synchronized(received) {
      received.mapValues { it.value.toByteArray() }.also { received.clear() }
    }
  }
}
