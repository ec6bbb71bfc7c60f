/*
 * Forwards barcode-scanner broadcasts to MainActivity as an activity start, keeping the original
 * action and extras. buildIntentFilter lists the scanner actions to register for. onReceive copies
 * each intent, points it at MainActivity and starts it, unless RootDeviceGuard.isBlocked is true.
 */
package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

/**
 * Receives barcode scanner broadcasts and forwards them to [MainActivity].
 */
class DecodeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (RootDeviceGuard.isBlocked(context)) return
        Log.d(TAG, "Received broadcast: action=${intent.action}, extras=${intent.extras}")

        val forward = Intent(intent).apply {
            setClass(context, MainActivity::class.java)
            // NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
            // hands the intent to a MainActivity already on top instead of creating another.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        try {
            context.startActivity(forward)
            Log.d(TAG, "Forwarded to MainActivity")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to deliver intent", e)
        }
    }

    companion object {
        private const val TAG = "DecodeBroadcastReceiver"

        fun buildIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction("android.intent.ACTION_DECODE_DATA")
            addAction("com.android.receive_scan_action")
            addAction("com.eastaeon.receive_scan_control_action")
            addAction("com.ygf.scan_service_control_action")
            addAction("com.honeywell.ezservice.uniqueaction")
        }
    }
}
