/*
 * Runs a long-lived foreground service that shows an ongoing, low-priority notification which
 * opens the app's launch activity when tapped. The companion's start and stop build intents tagged
 * with ACTION_START or ACTION_STOP. onCreate makes sure the notification channel exists before
 * onStartCommand posts the notification and enters the foreground. The service declines to run
 * when RootDeviceGuard.isBlocked is true; otherwise it returns START_STICKY so the system restarts
 * it after killing it.
 */
package com.pelnobex.cerp

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import foreground.ForegroundCompat
import androidx.core.app.NotificationCompat
import compat.ChannelSetup

class CerpForegroundService : Service() {

    companion object {
        const val NOTIFICATION_ID = 4711
        const val CHANNEL_ID = "cerp_foreground_service"
        const val CHANNEL_NAME = "CERP اتصال زنده"
        const val ACTION_START = "com.pelnobex.cerp.foreground.START"
        const val ACTION_STOP = "com.pelnobex.cerp.foreground.STOP"

        fun start(context: Context) {
            val intent = Intent(context, CerpForegroundService::class.java).apply {
                action = ACTION_START
            }
            // From API 26 a background app needs a foreground-service start, after which the
            // service must call startForeground promptly; NotificationHelper.startForegroundCompat
            // takes that path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.startForegroundCompat(context, intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, CerpForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            context.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This is checked on every start command. stopSelf(startId) stops the service only if no
        // newer start request has arrived since.
        if (RootDeviceGuard.isBlocked(this)) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        when (intent?.action) {
            ACTION_STOP -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_NOT_STICKY
            }
        }
        // Any action other than ACTION_STOP, including the null intent of a sticky restart, brings
        // the service into the foreground.
        startInForeground()
        return START_STICKY
    }

    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // Returns early when the channel already exists, so the channel is built only once.
        if (null != NotificationHelper.getForegroundServiceChannel(manager)) return
        ChannelSetup.prepare()
        val channel = NotificationHelper.createForegroundServiceChannel().apply {
            NotificationHelper.setCallHelpDescription(this)
            NotificationHelper.hideBadge(this)
        }
        manager.createNotificationChannel(channel)
    }

    private fun startInForeground() {
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // Without a launch intent the notification simply has no tap action.
        val contentIntent = if (launchIntent != null) {
            PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else null

        val notification = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setSmallIcon(ResourceIds.mipmap.ic_launcher)
            setContentTitle("CERP فعال است")
            setContentText("در حال دریافت درخواست کمک میزها")
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setContentIntent(contentIntent)
        }.build()
        // From API 34 the foreground start goes through ForegroundCompat; older versions call
        // startForeground directly with NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= 34) {
            ForegroundCompat.startForeground(this, notification)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }
}
