package com.fentavel.sdk.print;

/** Printer font size setting for the native print commands; getType() is the code sent. */
public enum PrnFontSizeTypeEnum {
    SMALL(0),
    MIDDLE(1),
    LARGE(2);

    private final int type;

    PrnFontSizeTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
