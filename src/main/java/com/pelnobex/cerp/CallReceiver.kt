/*
 * Reacts to phone-state broadcasts. On ringing it opens the customer overlay with the incoming
 * number, and on off-hook or idle it stops that overlay service; it does nothing when
 * RootDeviceGuard.isBlocked is true.
 */
package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

class CallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (RootDeviceGuard.isBlocked(context)) return
        val stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
        val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
        // A null state, or any other state, matches no branch and is ignored.
        when (stateStr) {
            TelephonyManager.EXTRA_STATE_RINGING -> {
                CustomerOverlayService.show(context, number)
            }
            TelephonyManager.EXTRA_STATE_OFFHOOK,
            TelephonyManager.EXTRA_STATE_IDLE -> {
                context.stopService(Intent(context, CustomerOverlayService::class.java))
            }
        }
    }
}
