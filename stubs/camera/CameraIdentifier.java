// Stand-in for the obfuscated camera identifier that app.dispatch.MultiTaskHandler reads the id of.
package camera;

public interface CameraIdentifier {
    Object getId();
}
