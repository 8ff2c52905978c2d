package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * The settings of a device camera: zoom, focus, position and flash.
 */
public interface CameraSettingsController {

    void setZoom(float zoom);

    float getZoom();

    float getMaxZoom();

    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    CameraSettings.CameraFocusMode getFocusMode();

    /**
     * @return the names of the available {@link CameraSettings.CameraFocusMode}s
     */
    String[] getAvailableFocusModes();

    void setManualFocusDistance(float manualFocusDistance);

    float getManualFocusDistance();

    boolean isManualFocusAvailable();

    void setCameraPosition(CameraSettings.CameraPosition position);

    CameraSettings.CameraPosition getCameraPosition();

    /**
     * @return the names of the available {@link CameraSettings.CameraPosition}s
     */
    String[] getAvailableCameraPositions();

    void setFlashEnabled(boolean flashEnabled);

    boolean isFlashOn();
}
