package com.evvivo.common.camera.internal;

import android.hardware.camera2.CaptureRequest;

/**
 * Gives the capture request of a running preview and sends changed ones.
 */
public interface CameraRequestBuilder {

    /**
     * @return the builder of the preview's request, or null while no preview runs
     */
    CaptureRequest.Builder getBuilder();

    void sendRequest(CaptureRequest request);
}
