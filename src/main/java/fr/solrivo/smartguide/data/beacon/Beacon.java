/*
 * Maps one beacon, identified by its minor, to a tour and to POIs. Both are held as indexes and
 * resolved against an AppContent: the tour gives its map index, and the indexes give POI objects.
 */
package fr.solrivo.smartguide.data.beacon;

import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;

import java.util.ArrayList;
import java.util.List;

public class Beacon {
    public String map_layer_name;
    public Integer tour_idx, minor;
    public List<Integer> pois_idx = new ArrayList<>();

    public Integer getMapIdx(AppContent contents) {
        Integer map_idx = null;
        if(this.tour_idx != null) {
            Tour tour = contents.getTour(this.tour_idx);
            map_idx = tour.map_idx;
        }
        return map_idx;
    }

    public List<POI> getPOIs(AppContent contents) {
        List<POI> pois = new ArrayList<>();
        for(Integer idx : this.pois_idx) {
            POI poi = contents.getPOI(idx);
            // Indexes with no matching POI are skipped, so the list may be shorter than pois_idx,
            // or empty.
            if(poi != null) pois.add(poi);
        }
        return pois;
    }
}
