/*
 * Waits for the broadcast answering a P1000 Mifare card read and reports the outcome once through
 * a Flutter MethodChannel result. The completed flag, handler and timeout runnable are shared by
 * reference with the code that registered this receiver and scheduled the timeout. The Error extra
 * is checked first, then TimeOut, then MifareResult. Each outcome that ends the request sets
 * completed, cancels the timeout, unregisters the receiver and then answers the result.
 */
package com.pelnobex.cerp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

public class P1000MifareSerialReceiver(
    private val completed: Ref.BooleanRef,
    private val handler: Handler,
    private val timeoutRunnable: Ref.ObjectRef<Runnable>,
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) : BroadcastReceiver() {
    public override fun onReceive(context: Context, intent: Intent?) {
        val actionIssue: String?
        val timeoutIssue: String?
        val rawResult: String?
        if (completed.element || intent == null || intent.action != "com.pec.ThirdCompany") {
            return
        } else {
            actionIssue = intent.getStringExtra("Error")
            timeoutIssue = intent.getStringExtra("TimeOut")
            rawResult = intent.getStringExtra("MifareResult")
            // Error takes precedence over the other extras: Error="x" together with a MifareResult
            // still yields P1000_ERROR.
            if (!actionIssue.isNullOrBlank()) {
                completed.element = true
                // The timeout runnable must be assigned before any broadcast arrives; if it is
                // still null this throws before the receiver is unregistered or the result
                // answered.
                handler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))
                activity.safeUnregisterReceiver(this)
                result.error("P1000_ERROR", actionIssue, null)
            } else {
                if (!timeoutIssue.isNullOrBlank()) {
                    completed.element = true
                    handler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))
                    activity.safeUnregisterReceiver(this)
                    result.error("P1000_TIMEOUT", timeoutIssue, null)
                } else {
                    // If MifareResult is blank or absent and no Error or TimeOut is set, nothing
                    // happens: the receiver stays registered and the timeout stays pending.
                    if (!rawResult.isNullOrBlank()) {
                        Log.d("MainActivity", "P1000 Mifare broadcast received: action=" + intent.action + ", extras=" + activity.dumpIntentExtras(intent))
                        Log.d("MainActivity", "P1000 MifareResult raw=" + rawResult)
                        val extracted = activity.extractP1000MifareSerial(rawResult)
                        // Only a non-blank serial from extractP1000MifareSerial completes the
                        // request.
                        if (!extracted.isNullOrBlank()) {
                            completed.element = true
                            handler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))
                            activity.safeUnregisterReceiver(this)
                            result.success(extracted)
                        } else {
                            // Keep listening: a later broadcast may carry the card data
                            Log.d("MainActivity", "P1000 Mifare broadcast carried no serial; awaiting card data. raw=" + rawResult + ", extras=" + activity.dumpIntentExtras(intent))
                        }
                    }
                }
            }
        }
    }
}
