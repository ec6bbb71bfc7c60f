package com.fentavel.sdk.print;

/** Typeface of printed text; CUSTOM takes the font file or asset named in PrnStrFormat. */
public enum PrnTextFont {
    DEFAULT,
    DEFAULT_BOLD,
    MONOSPACE,
    SANS_SERIF,
    SERIF,
    CUSTOM
}
