/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.location): the location
 * engine hands on to the platform LocationManager. This base keeps the priority and the listeners.
 */
package com.mapbox.android.core.location;

import android.location.Location;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LocationEngine {

    protected LocationEnginePriority priority;
    protected final Set<LocationEngineListener> locationListeners = new CopyOnWriteArraySet<>();

    public void setPriority(LocationEnginePriority priority) {
        this.priority = priority;
    }

    public abstract void activate();

    public abstract void deactivate();

    public abstract Location getLastLocation();

    public abstract void requestLocationUpdates();

    public abstract void removeLocationUpdates();

    public void addLocationEngineListener(LocationEngineListener listener) {
        locationListeners.add(listener);
    }

    public boolean removeLocationEngineListener(LocationEngineListener listener) {
        return locationListeners.remove(listener);
    }
}
