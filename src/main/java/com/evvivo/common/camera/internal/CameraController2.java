package com.evvivo.common.camera.internal;

/**
 * Told how a Camera2 device's opening ends.
 */
public interface CameraController2 {

    void onCameraOpen();

    void onCameraClosed();

    void onCameraError();
}
