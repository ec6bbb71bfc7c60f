package compat;

/**
 * Lifecycle callbacks for one capture session, each receiving that session.
 */
public interface SessionStateCallback extends SessionListener {
    void onActive(CameraCaptureSession session);

    void onCaptureQueueEmpty(CameraCaptureSession session);

    void onClosed(CameraCaptureSession session);

    void onConfigured(CameraCaptureSession session);

    void onConfigureFailed(CameraCaptureSession session);

    void onReady(CameraCaptureSession session);
}
