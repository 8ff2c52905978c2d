/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.location): the location
 * engine hands on to the platform LocationManager, the only engine there is here.
 */
package com.mapbox.android.core.location;

import android.content.Context;

public class LocationEngineProvider {

    private final Context context;

    public LocationEngineProvider(Context context) {
        this.context = context;
    }

    public LocationEngine obtainBestLocationEngineAvailable() {
        return new AndroidLocationEngine(context);
    }
}
