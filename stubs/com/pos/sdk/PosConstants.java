// Stand-in for the POS terminal SDK's constants (vendor SDK, not served): the debug switch.
package com.pos.sdk;

public final class PosConstants {
    public static final boolean DEBUG = false;

    private PosConstants() {
    }
}
