/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector.SizeSelectors), on
 * android.hardware.Camera: sizes are the camera's Camera.Size values.
 */
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

import java.util.Collection;

public final class SizeSelectors {

    private SizeSelectors() {
    }

    /** The size with the most pixels. */
    public static SelectorFunction<Camera.Size> biggestSize() {
        return new SelectorFunction<Camera.Size>() {
            @Override
            public Camera.Size select(Collection<Camera.Size> supported) {
                Camera.Size biggest = null;
                for (Camera.Size size : supported) {
                    if (biggest == null || (long) size.width * size.height > (long) biggest.width * biggest.height) {
                        biggest = size;
                    }
                }
                return biggest;
            }
        };
    }
}
