// Stand-in for the Vanstone app SDK's init callback (obfuscated): told whether the SDK service connected.
package vanstone.sdk;

public interface VanstoneSdkCallback {
    void sdkInitSuccessed();

    void sdkInitFailed();
}
