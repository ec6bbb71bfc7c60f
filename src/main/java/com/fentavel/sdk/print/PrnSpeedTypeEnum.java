package com.fentavel.sdk.print;

/** Printer speed setting for the native print commands; getType() is the code sent. */
public enum PrnSpeedTypeEnum {
    LOW(0),
    MIDDLE(1),
    HIGH(2);

    private final int type;

    PrnSpeedTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
