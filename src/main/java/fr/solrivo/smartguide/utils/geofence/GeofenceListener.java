package fr.solrivo.smartguide.utils.geofence;

/**
 * Told when the device enters or leaves a geofence of a GeofenceManager.
 */
public interface GeofenceListener {

    void onLocationEnter(String id);

    void onLocationExit(String id);
}
