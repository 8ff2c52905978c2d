package com.evvivo.camera;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Told when the SDK's camera opens, fails to open or is released.
 */
@PublicApi
public interface CameraManagerListener {

    @PublicApi
    void onCameraOpen();

    @PublicApi
    void onCameraOpenFailure();

    @PublicApi
    void onCameraReleased();
}
