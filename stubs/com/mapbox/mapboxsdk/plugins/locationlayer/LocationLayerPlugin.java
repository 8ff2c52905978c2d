/*
 * Stand-in for the Mapbox location-layer plugin (com.mapbox.mapboxsdk.plugins.locationlayer):
 * renders no map, so the user's location is drawn nowhere and the layer's switch and style have
 * nothing to act on.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationLayerPlugin {

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
    }

    public void setLocationLayerEnabled(boolean enabled) {
    }

    public void applyStyle(LocationLayerOptions options) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
