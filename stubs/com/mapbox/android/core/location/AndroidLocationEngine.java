/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.location): the location
 * engine hands on to the platform LocationManager, GPS provider. Listeners are called on the main
 * thread: onConnected once activated, onLocationChanged for each fix after requestLocationUpdates.
 */
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

final class AndroidLocationEngine extends LocationEngine implements LocationListener {

    private static final long UPDATE_INTERVAL_MS = 1000;

    private final LocationManager locationManager;

    AndroidLocationEngine(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Connected once the current main-thread work is done, so listeners added right after hear it. */
    @Override
    public void activate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (LocationEngineListener listener : locationListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
    }

    @Override
    public Location getLastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void requestLocationUpdates() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
    }

    @Override
    public void removeLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        for (LocationEngineListener listener : locationListeners) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
