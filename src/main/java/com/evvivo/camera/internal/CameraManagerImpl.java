/*
 * Tracks the currently open camera and forwards camera-control calls to it, reporting open, close
 * and open-failure events to an optional listener. The onCameraOpened and onCameraClosed callbacks
 * set and clear the shared camera reference. Every control method checks that reference first.
 * With no camera open, setters do nothing and getters return a fallback (null, 1, 0 or false).
 * Settings applied before onCameraOpened or after onCameraClosed are therefore dropped rather than
 * queued.
 */
package com.evvivo.camera.internal;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.internal.CameraTextureProvider;

public class CameraManagerImpl implements CameraManager {

    /**
     * Null means no listener, in which case camera events are not reported to anyone.
     */
    private CameraManagerListener listener = null;
    /**
     * Set only by onCameraOpened and cleared only by onCameraClosed; null means no camera is open,
     * and every method below checks it before use.
     */
    private CameraTextureProvider cameraInternal;

    public CameraManagerImpl() {
    }

    public void onCameraClosed() {
        // Cleared before notifying, so a listener that queries the manager from onCameraReleased
        // already gets the no-camera fallback values.
        cameraInternal = null;
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    public void onCameraOpened(final CameraTextureProvider cameraTextureProvider) {
        cameraInternal = cameraTextureProvider;
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    /**
     * Leaves cameraInternal unchanged, so a camera opened earlier and not yet closed stays in use
     * after a failed open.
     */
    public void onCameraOpenFailed() {
        if (listener != null) {
            listener.onCameraOpenFailure();
        }
    }

    @Override
    public void disableCameraFlashLight() {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setFlashLightEnabled(false);
        }
    }

    @Override
    public void enableCameraFlashLight() {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setFlashLightEnabled(true);
        }
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        if (cameraInternal != null) {
            return cameraInternal.getCameraControl().getCameraPosition();
        }
        return null;
    }

    @Override
    public float getCurrentZoomLevel() {
        if (cameraInternal != null) {
            return cameraInternal.getCameraControl().getZoomLevel();
        }
        // return non-zoomed if we have no camera data available
        return 1F;
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        if (cameraInternal != null) {
            return cameraInternal.getCameraControl().getFocusMode();
        }
        return null;
    }

    @Override
    public CameraManagerListener getListener() {
        return listener;
    }

    @Override
    public float getManualFocusDistance() {
        if (cameraInternal != null) {
            return cameraInternal.getCameraControl().getManualFocusDistance();
        }
        // With no camera open, the distance reads as zero rather than a previous value.
        return 0F;
    }

    @Override
    public float getMaxZoomLevel() {
        if (cameraInternal != null) {
            return cameraInternal.getCameraControl().getMaxZoomLevel();
        }
        // return non-zoomed if we have no camera data available
        return 1F;
    }

    @Override
    public boolean isCameraFlashLightEnabled() {
        // The && short-circuit avoids calling getCameraControl on a null camera; with no camera
        // open, the flash always reads as off.
        return cameraInternal != null && cameraInternal.getCameraControl().isFlashLightEnabled();
    }

    @Override
    public boolean isManualFocusAvailable() {
        return cameraInternal != null && cameraInternal.getCameraControl().isManualFocusAvailable();
    }

    @Override
    public void setCameraPosition(final CameraSettings.CameraPosition cameraPosition) {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setCameraPosition(cameraPosition);
        }
    }

    @Override
    public void setFocusMode(final CameraSettings.CameraFocusMode focusMode) {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setFocusMode(focusMode);
        }
    }

    @Override
    public void setListener(final CameraManagerListener listener) {
        // Replaces any earlier listener; passing null stops all further notifications.
        this.listener = listener;
    }

    @Override
    public void setManualFocusDistance(final float distance) {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setManualFocusDistance(distance);
        }
    }

    @Override
    public void setTextureId(int textureId) {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setTextureId(textureId);
        }
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        if (cameraInternal != null) {
            cameraInternal.getCameraControl().setZoomLevel(zoomLevel);
        }
    }
}
