/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.location): the location
 * engine hands on to the platform LocationManager.
 */
package com.mapbox.android.core.location;

import android.location.Location;

public interface LocationEngineListener {

    void onConnected();

    void onLocationChanged(Location location);
}
