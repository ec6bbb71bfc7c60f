// Stand-in for the obfuscated camera presence provider that app.dispatch.MultiTaskHandler updates: the state the
// presence update reads and writes.
package camera;

public class CameraPresenceProvider {
    public interface CameraFactory {
        java.util.List<Object> getAvailableCameraIds(java.util.List<?> ids);

        void update(java.util.List<?> ids);

        Iterable<?> getCameraIds();
    }

    public interface CameraRepository {
        Object getCameras();

        void update(java.util.List<?> ids);
    }

    public interface RemovalValidator {
        boolean rejectsRemoval(Object cameras, java.util.Set<?> removed);
    }

    public final java.util.concurrent.atomic.AtomicBoolean monitoring = new java.util.concurrent.atomic.AtomicBoolean();
    public Object refresher;
    public ClosableCameraFactory factory;
    public CameraRepository repository;
    public RemovalValidator validator;
    public Object cameras = new java.util.ArrayList<Object>();
    public final Object lock = new Object();
    public java.util.concurrent.Future<?> pendingRetry;
    public final java.util.concurrent.CopyOnWriteArrayList<CameraListListener> listeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A camera factory and the flag that it is closed. */
    public abstract static class ClosableCameraFactory implements CameraFactory {
        public final java.util.concurrent.atomic.AtomicBoolean closed = new java.util.concurrent.atomic.AtomicBoolean();
    }

    public void onCameraAdded(Object cameraId) {
    }

    public void onCamerasChanged(java.util.Set<?> added, java.util.Set<?> removed) {
    }

    public void onCameraRemoved(Object cameraId) {
    }
}
