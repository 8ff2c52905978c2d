/*
 * Turns the device's location fixes into enter and exit events for circular areas. Circles are
 * registered with an id and listeners are added; start then subscribes this object to the GPS and
 * network providers. Each fix in onLocationChanged recomputes the set of ids whose circles contain
 * it and compares that set with the one kept from the previous fix. Ids that appear fire
 * onLocationEnter on every listener, and ids that disappear fire onLocationExit. onDestroy ends
 * the subscription.
 */
package fr.solrivo.smartguide.utils.geofence;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofenceStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Circular geofences followed through the device's location updates. An id may be given to
 * several circles: it is entered when the device comes into one of them, and left when it is in
 * none of them any more.
 */
public class GeofenceManager implements LocationListener {

    protected Activity activity;
    protected LocationManager locationManager;
    /**
     * Several circles may share an id. They are scanned in the order they were added, so enter
     * events for one fix follow that order.
     */
    protected List<Circle> circles = new ArrayList<>();
    protected List<GeofenceListener> listeners = new ArrayList<>();
    /**
     * Holds the ids that were inside at the last fix. It starts empty, so the first fix reports an
     * enter for every id it falls in.
     */
    protected Set<String> insideIds = new LinkedHashSet<>();

    public GeofenceManager(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addGeofenceEnter(String id, double lat, double lng, int radiusM) {
        circles.add(new Circle(id, lat, lng, radiusM));
    }

    public void addGeofenceListener(GeofenceListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts following the location. Without the location permission (the screens that show the
     * user's location ask for it) nothing starts and the answer is GEOFENCE_NOT_AVAILABLE.
     */
    public void start(ResultCallback<Status> callback) {
        // Checked before any request, because requestLocationUpdates needs this permission. The
        // callback is answered synchronously in both branches.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onResult(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
            return;
        }
        boolean started = false;
        List<String> providers = locationManager.getAllProviders();
        // Both providers feed this same listener, so fixes from each are judged alike and the
        // latest fix decides the current set.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                // Requests a fix at most every 1000 ms with no minimum distance. Fixes are
                // delivered through the calling thread's Looper.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
                started = true;
            }
        }
        // SUCCESS is sent when at least one of the two providers is known to the device, since
        // getAllProviders also lists providers that are switched off.
        callback.onResult(new Status(started ? CommonStatusCodes.SUCCESS : GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
    }

    public void onDestroy() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Set<String> inside = new LinkedHashSet<>();
        // A one-element out array reused for each circle; distanceBetween writes the distance in
        // metres into index 0.
        float[] distance = new float[1];
        for (Circle circle : circles) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), circle.lat, circle.lng, distance);
            // A fix exactly on the edge counts as inside: with radius 50, a distance of 50.0 adds
            // the id.
            if (distance[0] <= circle.radius) {
                // The set keeps an id only once, however many of its circles contain the fix.
                inside.add(circle.id);
            }
        }
        // The new set replaces the old one before any listener runs, so a listener that reads
        // insideIds sees the current state.
        Set<String> previous = insideIds;
        insideIds = inside;
        // Enter events are sent before exit events. Example: circles A1 and A2 both have id A.
        // Moving from A1 into A2 keeps A in both sets and sends nothing; leaving both then sends
        // one exit.
        for (String id : inside) {
            if (!previous.contains(id)) {
                for (GeofenceListener listener : listeners) {
                    listener.onLocationEnter(id);
                }
            }
        }
        for (String id : previous) {
            if (!inside.contains(id)) {
                for (GeofenceListener listener : listeners) {
                    listener.onLocationExit(id);
                }
            }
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

    /**
     * radius is in metres and is compared directly with the result of Location.distanceBetween.
     */
    protected static class Circle {
        String id;
        double lat;
        double lng;
        int radius;

        Circle(String id, double lat, double lng, int radius) {
            this.id = id;
            this.lat = lat;
            this.lng = lng;
            this.radius = radius;
        }
    }
}
