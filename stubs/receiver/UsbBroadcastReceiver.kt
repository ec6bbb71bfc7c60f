// Stand-in for the printer SDK's USB broadcast receiver (vendor SDK, not served): a granted permission connects the
// device, an attach looks for the printer again, a detach closes it.
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import usb.UsbDeviceManager

class UsbBroadcastReceiver(private val manager: UsbDeviceManager, private val kind: Int) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    when (intent.action) {
      "com.android.example.USB_PERMISSION" -> {
        val device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) manager.connectDevice(device)
      }
      UsbManager.ACTION_USB_DEVICE_ATTACHED -> manager.findDevice()
      UsbManager.ACTION_USB_DEVICE_DETACHED -> manager.close()
    }
  }
}
