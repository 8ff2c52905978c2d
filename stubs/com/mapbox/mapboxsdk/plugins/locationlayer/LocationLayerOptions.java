/*
 * Stand-in for the Mapbox location-layer plugin (com.mapbox.mapboxsdk.plugins.locationlayer):
 * renders no map. The style of the user's location, which nothing draws: the builder takes the
 * colours and elevation and keeps none.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public final class LocationLayerOptions {

    private LocationLayerOptions() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder backgroundTintColor(Integer color) {
            return this;
        }

        public Builder elevation(float elevation) {
            return this;
        }

        public Builder accuracyColor(int color) {
            return this;
        }

        public Builder foregroundTintColor(Integer color) {
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions();
        }
    }
}
