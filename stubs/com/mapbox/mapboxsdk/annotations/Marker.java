/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.annotations.Marker): renders no map. A
 * marker made from its options.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    private final LatLng position;
    final String snippet;
    final Icon icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
