package com.evvivo.common.camera.internal;

/**
 * A device camera as the engine drives it: its native frame sink, start and stop, and the texture
 * the frames go to.
 */
public interface CameraController {

    /**
     * Creates the camera's native interface for the engine's listener.
     *
     * @return the native pointer of the created interface
     */
    long createNativeInterface(long nativePtrSdkListener);

    boolean startCamera();

    void stopCamera();

    void setTargetTextureId(int targetTextureId);

    void destroy();
}
