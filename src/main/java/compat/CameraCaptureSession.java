package compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import common.CameraHandle;

import java.util.List;

/**
 * Capture session operations. Methods that return Integer may throw CameraAccessException.
 */
public interface CameraCaptureSession extends CameraHandle, AutoCloseable {
    public CameraSessionDevice getDevice();

    public Integer captureSingle(
        CaptureRequest request, CaptureCallback callback)
        throws CameraAccessException;

    public Integer captureBurst(
        List requests, CaptureCallback callback)
        throws CameraAccessException;

    public Integer setRepeating(
        CaptureRequest request, CaptureCallback callback)
        throws CameraAccessException;

    /**
     * Unlike the other request methods, this takes no callback and reports a boolean.
     */
    public boolean setRepeatingBurst(
        List requests);

    public Integer captureBurstReprocess(
        List requests, CaptureCallback callback)
        throws CameraAccessException;

    public Surface getInputSurface();

    public boolean isClosed();

    public boolean isRepeating();
}
