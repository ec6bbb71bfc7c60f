// Stand-in for the printer SDK's device record (vendor SDK, not served): the device model, read from Build by init().
package device;

public final class DeviceInfo {
    public static String model;

    private DeviceInfo() {
    }

    public static void init() {
        if (model == null) model = android.os.Build.MODEL;
    }
}
