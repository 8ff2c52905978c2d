/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.view.CameraRenderer), on android.hardware.Camera:
 * what a camera previews into.
 */
package io.fotoapparat.view;

import android.hardware.Camera;

import io.fotoapparat.parameter.ScaleType;

public interface CameraRenderer {

    /**
     * Shows the camera's preview, now or as soon as there is a surface for it. The preview size
     * is as seen on screen (already turned with the display orientation).
     */
    void attachCamera(Camera camera, int previewWidth, int previewHeight, ScaleType scaleType);

    /** Before the camera is released. */
    void detachCamera();
}
