/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector.LensPositionSelectors), on
 * android.hardware.Camera: chooses among the lens positions of the device's cameras.
 */
package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.LensPosition;

public final class LensPositionSelectors {

    private LensPositionSelectors() {
    }

    public static SelectorFunction<LensPosition> lensPosition(LensPosition position) {
        return Selectors.supported(position);
    }
}
