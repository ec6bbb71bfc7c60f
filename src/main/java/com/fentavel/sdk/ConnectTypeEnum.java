package com.fentavel.sdk;

/**
 * How the SDK reaches the device's secure processor. The order is the order in which
 * AisinoA75PrinterHelper tries them; getType() is the code sdkSysInitialize takes.
 */
public enum ConnectTypeEnum {
    COM(0),
    SPI(1),
    IIC(2),
    USB(3),
    BLUETOOTH(4);

    private final int type;

    ConnectTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
