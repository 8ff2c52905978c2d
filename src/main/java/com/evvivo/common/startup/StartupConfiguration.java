package com.evvivo.common.startup;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.camera.CameraSettings;

/**
 * Startup options shared by the SDK's frameworks: licence key, origin and camera settings.
 */
public abstract class StartupConfiguration {

    /**
     * The framework the SDK is started from; starts as {@link #getDefaultOrigin()}.
     */
    protected String mOrigin;

    private String mLicenseKey;
    private CameraSettings.CameraPosition mCameraPosition = CameraSettings.CameraPosition.BACK;
    private CameraSettings.CameraResolution mCameraResolution = CameraSettings.CameraResolution.AUTO;
    private CameraSettings.CameraFocusMode mCameraFocusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
    private float mCameraManualFocusDistance;

    public StartupConfiguration() {
        mOrigin = getDefaultOrigin();
    }

    public abstract String getDefaultOrigin();

    public abstract boolean isValidOrigin();

    /**
     * To set the licence key the SDK checks at startup.
     *
     * @param licenseKey the licence key
     */
    @PublicApi
    public void setLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    @PublicApi
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    @PublicApi
    public CameraSettings.CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    @PublicApi
    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        mCameraResolution = cameraResolution;
    }

    @PublicApi
    public CameraSettings.CameraResolution getCameraResolution() {
        return mCameraResolution;
    }

    @PublicApi
    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return mCameraFocusMode;
    }

    /**
     * @return the manual focus distance, 0 (nearest) to 1 (infinity)
     */
    @PublicApi
    public float getCameraManualFocusDistance() {
        return mCameraManualFocusDistance;
    }
}
