// Stand-in for an obfuscated type that app.dispatch.MultiTaskHandler uses: makes a camera identifier.
package support;

public final class CameraIdentifiers {
    private CameraIdentifiers() {
    }

    public static Object create(String id, Object first, Object second) {
        return (camera.CameraIdentifier) () -> id;
    }
}
