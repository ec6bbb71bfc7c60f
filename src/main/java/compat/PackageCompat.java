package compat;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class PackageCompat {
    /**
     * Throws NameNotFoundException when that package is absent. Callers detect installation by the
     * exception.
     */
    public static
    void checkPrinterShareInstalled(
        final PackageManager manager,
        final PackageManager.PackageInfoFlags flags
    ) throws PackageManager.NameNotFoundException {
        manager.getPackageInfo(
            "com.dynamixsoftware.printershare",
            flags
        );
    }

    public static
    Object getNotificationExtra(final Intent intent) {
        return intent.getParcelableExtra(
            "notification",
            Notification.class
        );
    }

    public static
    PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(
            128L
        );
    }

    public static
    PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(
            4096L
        );
    }

    /**
     * Zero requests no extra package data.
     */
    public static
    PackageManager.PackageInfoFlags getEmptyPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(
            0L
        );
    }

    public static
    PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(
            0L
        );
    }

    /**
     * Throws NameNotFoundException when packageName is not installed.
     */
    public static
    void checkPackageInstalled(
        final PackageManager manager,
        final String packageName,
        final PackageManager.PackageInfoFlags flags
    ) throws PackageManager.NameNotFoundException {
        manager.getPackageInfo(packageName, flags);
    }

    public static
    Object getUsbDeviceExtra(final Intent intent) {
        return intent.getParcelableExtra(
            "device",
            UsbDevice.class
        );
    }

    public static
    Object getProfilePictureUri(final Bundle data) {
        return data.getParcelable(
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
            Uri.class
        );
    }

    /**
     * Returns null when the bundle has no selectedItems key.
     */
    public static
    ArrayList getSelectedItems(final Bundle savedInstanceState) {
        return savedInstanceState.getParcelableArrayList(
            "selectedItems",
            Parcelable.class
        );
    }
}
