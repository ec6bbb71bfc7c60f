package com.pelnobex.cerp

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import java.io.ByteArrayOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's USB connection, keeping what the app's bulk transfers send by device name (Robolectric's own
 * pipe holds 1024 bytes and drops what is unread when the interface is released). Use with @Config(shadows = ...).
 */
@Implements(UsbDeviceConnection::class)
class RecordingUsbConnection : ShadowUsbDeviceConnection() {
  @RealObject
  private lateinit var connection: UsbDeviceConnection

  @Implementation
  public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
    if (endpoint.direction == UsbConstants.USB_DIR_IN) return -1 // reads: nothing arrives (a timeout)
    val name = ReflectionHelpers.getField<UsbDevice>(connection, "mDevice").deviceName
    synchronized(received) { received.getOrPut(name) { ByteArrayOutputStream() }.write(buffer, offset, length) }
    return length
  }

  @Implementation
  public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
    bulkTransfer(endpoint, buffer, 0, length, timeout)

  companion object {
    private val received = LinkedHashMap<String, ByteArrayOutputStream>()

    /** What each device was sent since the last call, by device name. */
    fun take(): Map<String, ByteArray> = synchronized(received) {
      received.mapValues { it.value.toByteArray() }.also { received.clear() }
    }
  }
}
