/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.camera.CameraUpdate): renders no map.
 * The camera position a map moves to.
 */
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** Read by MapboxMap.animateCamera. */
    public CameraPosition getCameraPosition() {
        return position;
    }
}
