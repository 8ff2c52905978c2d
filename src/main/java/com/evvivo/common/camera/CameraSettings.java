/*
 * Groups the camera option enums that StartupConfiguration and the camera interfaces take:
 * position, resolution and focus mode.
 */
package com.evvivo.common.camera;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Camera settings.
 */
@PublicApi
public class CameraSettings {

    @PublicApi
    public enum CameraPosition {
        @PublicApi
        BACK,
        @PublicApi
        FRONT
    }

    @PublicApi
    public enum CameraResolution {
        /** The SDK chooses the resolution. */
        @PublicApi
        AUTO
    }

    /**
     * StartupConfiguration starts with CONTINUOUS as its focus mode.
     */
    @PublicApi
    public enum CameraFocusMode {
        /** Focuses once. */
        @PublicApi
        ONCE,
        @PublicApi
        CONTINUOUS,
        @PublicApi
        OFF
    }
}
