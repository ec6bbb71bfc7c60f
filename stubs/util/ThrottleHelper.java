// Stand-in for the printer SDK's write throttle (vendor SDK, not served): the pause it stands for, in milliseconds.
package util;

public final class ThrottleHelper {
    public static ThrottleHelper instance;
    public final int delayMs;

    public ThrottleHelper(int delayMs) {
        this.delayMs = delayMs;
    }
}
