/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat), on android.hardware.Camera: what Fotoapparat.with
 * returns, collecting the renderer and the parameter selectors.
 */
package io.fotoapparat;

import android.content.Context;
import android.hardware.Camera;

import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.view.CameraRenderer;

public class FotoapparatBuilder {

    final Context context;
    CameraRenderer renderer;
    ScaleType scaleType;
    SelectorFunction<Camera.Size> photoSize;
    SelectorFunction<LensPosition> lensPosition;
    SelectorFunction<String> focusMode;
    SelectorFunction<String> flashMode;

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder photoSize(SelectorFunction<Camera.Size> photoSize) {
        this.photoSize = photoSize;
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> lensPosition) {
        this.lensPosition = lensPosition;
        return this;
    }

    public FotoapparatBuilder focusMode(SelectorFunction<String> focusMode) {
        this.focusMode = focusMode;
        return this;
    }

    public FotoapparatBuilder flash(SelectorFunction<String> flashMode) {
        this.flashMode = flashMode;
        return this;
    }

    /**
     * Checks nothing, and unset selectors and scale type stay null; the library's builder gives
     * them defaults and throws when no renderer was set.
     */
    public Fotoapparat build() {
        return new Fotoapparat(this);
    }
}
