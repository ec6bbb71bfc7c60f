/*
 * Thin static wrappers around Android platform calls. They build notification channels and an
 * overlay notification builder, start foreground services, register broadcast receivers with an
 * export flag, mark a Flutter view important for autofill and fetch the sRGB color space. Channel
 * ids are plain string literals, so the id used to create a channel must match the id later used
 * to look it up or to build notifications for it.
 */
package com.pelnobex.cerp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorSpace;

import io.flutter.embedding.android.FlutterView;

import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;

public abstract class NotificationHelper {

    public static NotificationChannel createForegroundServiceChannel() {
        // IMPORTANCE_LOW shows notifications without sound. This id is the same one that
        // getForegroundServiceChannel queries.
        return new NotificationChannel(
                "cerp_foreground_service",
                "CERP اتصال زنده",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getForegroundServiceChannel(NotificationManager manager) {
        // The manager returns null when no channel with this id has been created yet.
        return manager.getNotificationChannel("cerp_foreground_service");
    }

    /**
     * The caller supplies the id, so later notifications must reuse that exact string to land in
     * this channel.
     */
    public static NotificationChannel createUpdateChannel(String channelId) {
        return new NotificationChannel(
                channelId, "CERP App Updates", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setBackgroundUpdateDescription(NotificationChannel channel) {
        channel.setDescription("Shows background app update download progress");
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder createOverlayNotificationBuilder(CustomerOverlayService service) {
        // Builder bound to the call_overlay id that createCallOverlayChannel registers. That
        // channel must exist before notifications built here can be shown.
        return new Notification.Builder(service, "call_overlay");
    }

    public static NotificationChannel createCallOverlayChannel() {
        return new NotificationChannel("call_overlay", "Call Overlay", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setCallHelpDescription(NotificationChannel channel) {
        channel.setDescription("\u0627\u062a\u0635\u0627\u0644 \u0632\u0646\u062f\u0647 \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0645\u06a9 \u0645\u06cc\u0632");
    }

    public static void startForegroundCompat(Context context, Intent serviceIntent) {
        // startForegroundService needs API 26 or later, and the started service must then call
        // startForeground promptly.
        context.startForegroundService(serviceIntent);
    }

    public static void registerReceiverNotExported(
            MainActivity activity,
            BroadcastReceiver receiver,
            IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. The flag
        // requires API 33.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void startForegroundServiceFrom(MainActivity activity, Intent serviceIntent) {
        activity.startForegroundService(serviceIntent);
    }

    public static void markImportantForAutofill(FlutterView view) {
        view.setImportantForAutofill(
                FlutterView.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void registerReceiverExported(
            MainActivity activity,
            BroadcastReceiver receiver,
            IntentFilter filter) {
        // RECEIVER_EXPORTED lets other apps deliver broadcasts that match the filter to this
        // receiver.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noFollowLinksOption() {
        java.nio.file.LinkOption opt = LinkOption.NOFOLLOW_LINKS;
    }

    public static void truncateOption() {
        java.nio.file.StandardOpenOption opt = StandardOpenOption.TRUNCATE_EXISTING;
    }

    public static void createOption() {
        java.nio.file.StandardOpenOption opt = StandardOpenOption.CREATE;
    }

    public static void appendOption() {
        java.nio.file.StandardOpenOption opt = StandardOpenOption.APPEND;
    }
}
