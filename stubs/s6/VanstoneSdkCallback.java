// Stand-in for the Vanstone app SDK's init callback (obfuscated s6): told whether the SDK service connected.
package s6;

public interface VanstoneSdkCallback {
    void sdkInitSuccessed();

    void sdkInitFailed();
}
