/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.location): the location
 * engine hands on to the platform LocationManager. High accuracy is the GPS provider.
 */
package com.mapbox.android.core.location;

public enum LocationEnginePriority {
    HIGH_ACCURACY
}
