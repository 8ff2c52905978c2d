/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.LensPosition), on android.hardware.Camera:
 * which way the camera faces.
 */
package io.fotoapparat.parameter;

public enum LensPosition {
    FRONT,
    BACK
}
