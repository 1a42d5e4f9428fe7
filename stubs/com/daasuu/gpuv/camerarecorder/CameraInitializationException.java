// Stand-in for com.daasuu.gpuv.camerarecorder.CameraInitializationException (GPUCameraRecorder):
// the camera failure the recorder reports, with its reason and the camera error code.
package com.daasuu.gpuv.camerarecorder;

public class CameraInitializationException extends RuntimeException {
    public enum Reason { OPEN_ERROR }

    private final Reason reason;
    private final int errorCode;

    public CameraInitializationException(Reason reason, int errorCode, String message) {
        super(message);
        this.reason = reason;
        this.errorCode = errorCode;
    }

    public Reason getReason() { return reason; }
    public int getErrorCode() { return errorCode; }
}
