package com.fentavel.sdk.print;

/** Text style; the ordinal is the android.graphics.Typeface style. */
public enum PrnTextStyle {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC
}
