/*
 * Declares the public camera controls: flash on and off, front or back position, zoom with its
 * maximum, focus mode and manual focus distance, each with a getter, plus the target texture id
 * and one listener slot that getListener reads back.
 */
package com.evvivo.camera;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.camera.CameraSettings;

/**
 * Configures the SDK's camera and reads its settings.
 */
@PublicApi
public interface CameraManager {

    /**
     * Flash has separate disable and enable methods rather than a boolean setter;
     * isCameraFlashLightEnabled reads the state back.
     */
    @PublicApi
    void disableCameraFlashLight();

    @PublicApi
    void enableCameraFlashLight();

    @PublicApi
    CameraSettings.CameraPosition getCameraPosition();

    @PublicApi
    float getCurrentZoomLevel();

    @PublicApi
    CameraSettings.CameraFocusMode getFocusMode();

    @PublicApi
    CameraManagerListener getListener();

    @PublicApi
    float getManualFocusDistance();

    @PublicApi
    float getMaxZoomLevel();

    @PublicApi
    boolean isCameraFlashLightEnabled();

    @PublicApi
    boolean isManualFocusAvailable();

    @PublicApi
    void setCameraPosition(CameraSettings.CameraPosition cameraPosition);

    @PublicApi
    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    @PublicApi
    void setListener(CameraManagerListener listener);

    @PublicApi
    void setManualFocusDistance(float distance);

    @PublicApi
    void setTextureId(int textureId);

    @PublicApi
    void setZoomLevel(float zoomLevel);
}
