/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.ScaleType), on android.hardware.Camera:
 * how the preview fits the view. CENTER_CROP fills it, cutting off what overflows.
 */
package io.fotoapparat.parameter;

public enum ScaleType {
    CENTER_CROP
}
