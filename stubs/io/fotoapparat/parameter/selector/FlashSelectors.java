/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector.FlashSelectors), on
 * android.hardware.Camera: flash modes are Camera.Parameters FLASH_MODE_* values.
 */
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

public final class FlashSelectors {

    private FlashSelectors() {
    }

    public static SelectorFunction<String> off() {
        return Selectors.supported(Camera.Parameters.FLASH_MODE_OFF);
    }

    public static SelectorFunction<String> torch() {
        return Selectors.supported(Camera.Parameters.FLASH_MODE_TORCH);
    }
}
