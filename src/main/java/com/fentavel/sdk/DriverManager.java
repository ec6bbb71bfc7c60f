package com.fentavel.sdk;

import com.fentavel.base.SmartPosJni;

/**
 * Entry point of the SDK: one native device handle shared by the system device and the printer.
 */
public class DriverManager {
    private static DriverManager instance;

    private final SmartPosJni smartPosJni = new SmartPosJni();

    private DriverManager() {
    }

    public static synchronized DriverManager getInstance() {
        if (instance == null) {
            instance = new DriverManager();
        }
        return instance;
    }

    public Sys getBaseSysDevice() {
        return Sys.getInstance(smartPosJni);
    }

    public Printer getPrinter() {
        return Printer.getInstance(smartPosJni);
    }
}
