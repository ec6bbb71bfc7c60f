// Stand-in for the obfuscated type U3.d0_2 that app.dispatch.MultiTaskHandler uses: makes a camera identifier.
package U3;

public final class d0_2 {
    private d0_2() {
    }

    public static Object a(String id, Object first, Object second) {
        return (camera.CameraIdentifier) () -> id;
    }
}
