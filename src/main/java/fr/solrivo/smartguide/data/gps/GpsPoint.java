/*
 * Holds one latitude and longitude pair, set by the constructor.
 */
package fr.solrivo.smartguide.data.gps;

public class GpsPoint {
    public double latitude, longitude;

    public GpsPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
