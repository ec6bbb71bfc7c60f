package com.pelnobex.cerp

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in USB printers: devices on Robolectric's ShadowUsbManager (one interface with bulk OUT
 * and IN); what the app sends them is kept by RecordingUsbConnection (a shadow to install with @Config).
 */
class UsbStandIn {
  private val usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)!!

  fun attach(name: String, vendorId: Int, productId: Int, manufacturer: String?, product: String?, permission: Boolean) {
    val usbInterface = UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2)
    usbInterface.setEndpoints(
      arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)),
    )
    val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(usbInterface)) }
    val device = UsbDevice.Builder(
      name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.0", arrayOf(configuration), null, false, false, false, false, false,
    ).build(IUsbSerialReader.Default())
    shadowOf(usbManager).addOrUpdateUsbDevice(device, permission)
  }

  /** The system's answer to a permission request, through the PendingIntent the request got. */
  fun answer(activity: MainActivity, name: String, granted: Boolean) {
    val device = usbManager.deviceList.getValue(name)
    shadowOf(usbManager).addOrUpdateUsbDevice(device, granted)
    val answer = Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted)
    activity.usbPermissionIntent.send(activity, 0, answer)
  }
}
