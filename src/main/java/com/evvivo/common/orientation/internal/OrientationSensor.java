package com.evvivo.common.orientation.internal;

/**
 * Told when the display orientation changes.
 */
public interface OrientationSensor {

    /**
     * @param orientation the display rotation, counted in quarter turns
     */
    void onOrientationChanged(int orientation);
}
