/*
 * Holds the beacons of one major and proximity UUID, plus a flag for hiding POIs; toString prints
 * the beacons' minors.
 */
package fr.solrivo.smartguide.data.beacon;

import java.util.ArrayList;
import java.util.List;

public class BeaconRegion {

    public List<Beacon> beacons = new ArrayList<>();
    // ATTRIBUTES
    public Integer major;
    public String proximity_uuid;
    public boolean hide_poi_not_detected;

    public BeaconRegion() {
        super();
    }

    public String toString() {
        String str = "Beacons minor: ";
        for (Beacon beacon:beacons) {
            // Each minor gets a leading comma, e.g. "Beacons minor: , 3, 7".
            str = str.concat(", " + beacon.minor);
        }
        return str;
    }
}
