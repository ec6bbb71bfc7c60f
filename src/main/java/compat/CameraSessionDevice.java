package compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.InputConfiguration;

import common.CameraHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-level operations: session setup, repeating requests and request builders.
 */
public interface CameraSessionDevice extends CameraHandle {
    public String getId();

    public void disconnect();

    public void release();

    public boolean configureSession(
        SessionConfig config, ArrayList outputs,
        SessionStateCallback callback);

    public boolean setOutputs(OutputConfig outputs);

    /**
     * Same shape as configureSession, but takes an InputConfiguration for reprocessing.
     */
    public boolean createReprocessableSession(
        InputConfiguration config, ArrayList outputs,
        SessionStateCallback callback);

    public void setTemplate(int value);

    public boolean setRepeatingArray(
        ArrayList requests, SessionStateCallback callback);

    public boolean setRepeatingList(
        List requests, SessionStateCallback callback);

    public boolean capture(CaptureConfig request)
        throws CameraAccessException;

    public boolean captureBurstList(
        ArrayList requests, SessionStateCallback callback);

    /**
     * The template type is passed through as given.
     */
    public CaptureRequest.Builder createCaptureRequestBuilder(int templateType)
        throws CameraAccessException;

    public CaptureRequest.Builder createReprocessRequest(
        TotalCaptureResult result) throws CameraAccessException;
}
