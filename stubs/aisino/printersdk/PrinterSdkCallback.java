// Stand-in for the Aisino PrinterSDK's init callback (obfuscated).
package aisino.printersdk;

public interface PrinterSdkCallback {
    void onSuccess();

    void onFailure();
}
