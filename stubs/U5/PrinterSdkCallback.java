// Stand-in for the Aisino PrinterSDK's init callback (obfuscated U5).
package U5;

public interface PrinterSdkCallback {
    void onSuccess();

    void onFailure();
}
