// Stand-in for the POS terminal SDK's service manager (vendor system service, not served). This machine has no
// terminal service, so it reports no multi-user callback support.
package com.pos.sdk.servicemanager;

public final class POIServiceManager {
    private static final POIServiceManager DEFAULT = new POIServiceManager();

    public static POIServiceManager getDefault() {
        return DEFAULT;
    }

    public boolean isSupportMultiUsersCallback() {
        return false;
    }
}
