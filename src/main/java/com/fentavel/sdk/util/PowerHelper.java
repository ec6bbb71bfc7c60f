package com.fentavel.sdk.util;

import android.os.Build;

import java.util.Locale;

/** Power handling of the Z91 terminal, whose print head voltage is switched around each print. */
public final class PowerHelper {
    private PowerHelper() {
    }

    public static boolean isZ91() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ROOT).contains("Z91");
    }
}
