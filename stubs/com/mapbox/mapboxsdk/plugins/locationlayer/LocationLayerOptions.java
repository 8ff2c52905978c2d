/*
 * Stand-in for the Mapbox location-layer plugin (com.mapbox.mapboxsdk.plugins.locationlayer):
 * renders no map. The colours and elevation the user's location would be drawn with.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public final class LocationLayerOptions {

    final Integer backgroundTintColor;
    final float elevation;
    final int accuracyColor;
    final Integer foregroundTintColor;

    private LocationLayerOptions(Builder builder) {
        backgroundTintColor = builder.backgroundTintColor;
        elevation = builder.elevation;
        accuracyColor = builder.accuracyColor;
        foregroundTintColor = builder.foregroundTintColor;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private Integer backgroundTintColor;
        private float elevation;
        private int accuracyColor;
        private Integer foregroundTintColor;

        private Builder() {
        }

        public Builder backgroundTintColor(Integer color) {
            backgroundTintColor = color;
            return this;
        }

        public Builder elevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder accuracyColor(int color) {
            accuracyColor = color;
            return this;
        }

        public Builder foregroundTintColor(Integer color) {
            foregroundTintColor = color;
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions(this);
        }
    }
}
