/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.parameter.update.UpdateRequest), on
 * android.hardware.Camera: a change of parameters for a running camera.
 */
package io.fotoapparat.parameter.update;

import io.fotoapparat.parameter.selector.SelectorFunction;

public final class UpdateRequest {

    /** Read by Fotoapparat.updateParameters. */
    public final SelectorFunction<String> flashMode;

    private UpdateRequest(Builder builder) {
        flashMode = builder.flashMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private SelectorFunction<String> flashMode;

        private Builder() {
        }

        public Builder flash(SelectorFunction<String> flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(this);
        }
    }
}
