/*
 * Converts each POS payment result broadcast into a map and posts it to Flutter through the
 * activity's event sink on the UI thread. Every extra is copied first after passing through
 * normalizeEventValue. Known extras are then read again under fixed camelCase keys. A status is
 * derived when the broadcast supplied none. Nothing is sent while the activity has no sink.
 */
package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.flutter.plugin.common.EventChannel

public class PosResultReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    public override fun onReceive(context: Context, intent: Intent?) {
        val sink = activity.posBroadcastEventSink
        if (sink == null || intent == null) {
            return
        }
        val extras = intent.extras
        val map = HashMap<String, Any?>()
        map.put("action", "pos.pay.result")
        map.put("broadcastAction", intent.action)
        // The receive time is the default timestamp and is replaced only when the broadcast has an
        // extra_pos_payment_timestamp key.
        map.put("timestamp", System.currentTimeMillis())
        if (extras != null) {
            for (key in extras.keySet()) {
                // Raw extras keep their sender names, so a broadcast that supplies its own status
                // key skips the derivation below.
                map.put(key, activity.normalizeEventValue(extras.get(key)))
            }
            if (extras.containsKey("extra_pos_payment_timestamp")) {
                map.put("timestamp", extras.getLong("extra_pos_payment_timestamp", System.currentTimeMillis()))
            }
        }
        // A missing bundle or a missing flag counts as failure.
        val success = extras?.getBoolean("extra_pos_payment_success") ?: false
        map.put("success", success)
        map.put("message", extras?.getString("extra_pos_payment_message"))
        map.put("responseCode", extras?.getString("extra_pos_payment_response_code"))
        map.put("rawResponse", extras?.getString("extra_pos_payment_raw_response"))
        map.put("outcomeUnknown", extras?.getBoolean("outcomeUnknown", false) ?: false)
        map.put("cardAmount", extras?.getString("cardAmount"))
        map.put("discountAmount", extras?.getString("discountAmount"))
        map.put("errorCode", extras?.getString("extra_pos_payment_error_code"))
        map.put("errorDetails", extras?.getString("extra_pos_payment_error_details"))
        map.put("cancelledByDevice", extras?.getBoolean("extra_pos_payment_cancelled_by_device") ?: false)
        // These fields are added only when their extra exists, while the fields above are always
        // set, possibly to null.
        extras?.getString("extra_pos_payment_code")?.let { string -> map.put("code", string) }
        extras?.get("extra_pos_payment_number")?.let { any -> map.put("number", activity.normalizeEventValue(any)) }
        extras?.get("extra_pos_payment_total")?.let { any -> map.put("total", activity.normalizeEventValue(any)) }
        extras?.getString("extra_pos_payment_id")?.let { string -> map.put("id", string) }
        extras?.get("extra_pos_payment_show_dialog")?.let { any -> map.put("showDialog", activity.normalizeEventValue(any)) }
        if (!map.containsKey("status")) {
            // On failure, fall back from error code to response code to message
            val status = if (success) {
                "success"
            } else {
                // With success false, no error code and response code "05", the status becomes
                // "05".
                extras?.getString("extra_pos_payment_error_code")
                        ?: extras?.getString("extra_pos_payment_response_code")
                        ?: extras?.getString("extra_pos_payment_message")
                        ?: "error"
            }
            map.put("status", status)
        }
        // The map is handed to the UI thread, not sent from the broadcast callback.
        activity.runOnUiThread(DispatchTask(sink, map, 2))
    }

    companion object {
        @JvmStatic
        fun emitResult(sink: EventChannel.EventSink, map: HashMap<*, *>) = sink.success(map)
    }
}
