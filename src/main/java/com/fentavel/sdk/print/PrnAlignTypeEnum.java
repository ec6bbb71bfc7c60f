package com.fentavel.sdk.print;

/** Printer align setting for the native print commands; getType() is the code sent. */
public enum PrnAlignTypeEnum {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    private final int type;

    PrnAlignTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
