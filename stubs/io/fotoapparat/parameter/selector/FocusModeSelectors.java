/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector.FocusModeSelectors), on
 * android.hardware.Camera: focus modes are Camera.Parameters FOCUS_MODE_* values.
 */
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

public final class FocusModeSelectors {

    private FocusModeSelectors() {
    }

    public static SelectorFunction<String> autoFocus() {
        return Selectors.supported(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static SelectorFunction<String> continuousFocus() {
        return Selectors.supported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static SelectorFunction<String> fixed() {
        return Selectors.supported(Camera.Parameters.FOCUS_MODE_FIXED);
    }
}
