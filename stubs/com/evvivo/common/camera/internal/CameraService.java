/*
 * Stand-in for the AR SDK engine's camera service (the native engine isn't rebuilt here). The
 * engine would drive the camera controller it is given; the stand-in engine starts no camera, so
 * the service does nothing.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.TrackingService;

public class CameraService implements TrackingService {

    public CameraService(Context context, CameraController cameraController, NativeStartupConfiguration startupConfiguration, int textureId) {
    }
}
