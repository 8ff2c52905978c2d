/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.maps.OnMapReadyCallback): renders no
 * map.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
