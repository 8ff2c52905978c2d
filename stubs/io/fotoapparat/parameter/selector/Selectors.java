/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector.Selectors), on
 * android.hardware.Camera.
 */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public final class Selectors {

    private Selectors() {
    }

    /** The choice of the first function that finds a supported value. */
    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(final SelectorFunction<T>... functions) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> supported) {
                for (SelectorFunction<T> function : functions) {
                    T value = function.select(supported);
                    if (value != null) {
                        return value;
                    }
                }
                return null;
            }
        };
    }

    /** The value itself when the camera supports it. */
    static <T> SelectorFunction<T> supported(final T value) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> supported) {
                return supported.contains(value) ? value : null;
            }
        };
    }
}
