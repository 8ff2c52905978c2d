package com.evvivo.common.camera;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Size of the camera frames, in pixels.
 */
@PublicApi
public class CameraSize {
    private final int mWidth;
    private final int mHeight;

    @PublicApi
    public CameraSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
