// Stand-in for the printer SDK's system-property access (vendor SDK, not served): reads Android's system
// properties (empty when unset), the model from Build, and has no USB side channel here.
package props;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        String value = android.os.SystemProperties.get(key);
        return value == null ? "" : value;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /** The SDK's direct USB write; this machine has no such channel, so the bytes are dropped. */
    public static void sendUsb(byte[] data) {
    }
}
