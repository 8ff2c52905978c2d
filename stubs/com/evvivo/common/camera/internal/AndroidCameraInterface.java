/*
 * Stand-in for the AR SDK engine's native camera interface (the native engine isn't rebuilt here).
 * The engine would take the frames' texture, field of view and sensor placement from it; with no
 * engine these go nowhere, and only the pointer it was made for is kept.
 */
package com.evvivo.common.camera.internal;

public class AndroidCameraInterface {

    private long nativePtr;

    public AndroidCameraInterface(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public void setTargetTextureId(int targetTextureId) {
    }

    public void updateCameraFieldOfView(float fieldOfView) {
    }

    public void setCameraMirrored(boolean mirrored) {
    }

    public void setCameraLandscape(boolean landscape) {
    }

    public void setSensorPositioning(boolean backSensorAt270, boolean frontSensorAt90) {
    }

    public void stopCamera() {
    }

    public void destroyNative() {
        nativePtr = 0;
    }
}
