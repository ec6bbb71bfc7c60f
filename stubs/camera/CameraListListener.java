// Stand-in for the obfuscated listener of the camera list that app.dispatch.MultiTaskHandler updates.
package camera;

public interface CameraListListener {
    void onCamerasUpdated(java.util.List<?> cameraIds);
}
