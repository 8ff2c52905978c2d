/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.selector), on android.hardware.Camera:
 * picks one of the values a camera supports, or null when none fits.
 */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public interface SelectorFunction<T> {

    T select(Collection<T> supported);
}
