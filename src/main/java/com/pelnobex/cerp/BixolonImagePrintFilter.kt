/*
 * Wraps the activity's isBixolonUsbDevice check as a UsbDevice predicate function value.
 */
package com.pelnobex.cerp

import android.hardware.usb.UsbDevice

internal class BixolonImagePrintFilter(private val receiver: MainActivity) : (UsbDevice) -> Boolean {
    public override fun invoke(device: UsbDevice): Boolean = receiver.isBixolonUsbDevice(device)
}
