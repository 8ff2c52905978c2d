package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * An open camera that renders into a texture, given to the camera manager while it is open.
 */
public interface CameraTextureProvider {

    CameraControl getCameraControl();

    /**
     * The controls of the open camera.
     */
    interface CameraControl {

        void setFlashLightEnabled(boolean enabled);

        boolean isFlashLightEnabled();

        CameraSettings.CameraPosition getCameraPosition();

        void setCameraPosition(CameraSettings.CameraPosition cameraPosition);

        float getZoomLevel();

        float getMaxZoomLevel();

        void setZoomLevel(float zoomLevel);

        CameraSettings.CameraFocusMode getFocusMode();

        void setFocusMode(CameraSettings.CameraFocusMode focusMode);

        float getManualFocusDistance();

        void setManualFocusDistance(float distance);

        boolean isManualFocusAvailable();

        void setTextureId(int textureId);
    }
}
