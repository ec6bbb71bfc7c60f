// Stand-in for the printer SDK's write throttle (vendor SDK, not served): the pause is not kept.
package util;

public final class ThrottleHelper {
    public static ThrottleHelper instance;
    public ThrottleHelper(int delayMs) {
    }
}
