/*
 * Answers a pending POS device list request with the first broadcast that arrives. The completed
 * flag and timeout runnable are shared by reference with the code that registered this receiver.
 * On the first call the receiver marks completion, cancels the timeout and unregisters itself
 * before answering, so later broadcasts are ignored.
 */
package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

public class RequestPosDevicesReceiver(private val completed: Ref.BooleanRef, private val handler: Handler, private val timeoutRunnable: Ref.ObjectRef<Runnable>, private val activity: MainActivity, private val result: MethodChannel.Result) : BroadcastReceiver() {
    public override fun onReceive(context: Context, intent: Intent?) {
        if (completed.element) {
            return
        } else {
            completed.element = true
            // This throws if the timeout runnable was never assigned, leaving completed already
            // set.
            handler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))
            activity.safeUnregisterReceiver(this)
            if (intent == null) {
                // A null intent still ends the request, as an error rather than a further wait.
                result.error("NO_RESPONSE", "Broadcast intent was null", null)
            } else {
                // Missing extras fall back to an empty JSON string, a count of 0 and a timestamp
                // of 0.
                val devicesJson = intent.getStringExtra("extra_pos_devices_json") ?: ""
                result.success(hashMapOf<String, Any>(
                        "devicesJson" to devicesJson,
                        "count" to intent.getIntExtra("extra_pos_devices_count", 0),
                        "timestamp" to intent.getLongExtra("extra_pos_devices_timestamp", 0L)
                ))
            }
        }
    }
}
