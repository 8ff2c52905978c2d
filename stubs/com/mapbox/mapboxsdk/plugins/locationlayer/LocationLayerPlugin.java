/*
 * Stand-in for the Mapbox location-layer plugin (com.mapbox.mapboxsdk.plugins.locationlayer):
 * renders no map. Keeps the map, the location engine, whether the layer is on and its style; the
 * user's location is drawn nowhere.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationLayerPlugin {

    final MapView mapView;
    final MapboxMap mapboxMap;
    final LocationEngine locationEngine;
    boolean locationLayerEnabled;
    LocationLayerOptions options;

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.locationEngine = locationEngine;
    }

    public void setLocationLayerEnabled(boolean enabled) {
        locationLayerEnabled = enabled;
    }

    public void applyStyle(LocationLayerOptions options) {
        this.options = options;
    }

    // Nothing is drawn, so there is nothing to start or stop.

    public void onStart() {
    }

    public void onStop() {
    }
}
