// Stand-in for the obfuscated type N.k0_2 that app.dispatch.MultiTaskHandler uses: a listener of the camera list.
package N;

public interface k0_2 {
    void a(java.util.List<?> cameraIds);
}
