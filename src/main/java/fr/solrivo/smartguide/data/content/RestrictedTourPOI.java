package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * A POI as shown within one tour: a copy of the POI's data plus the index of that tour.
 */
public class RestrictedTourPOI extends POI implements Serializable {
    public int tour_idx;

    /**
     * A null POI (e.g. an unknown idx) gives an empty POI of that tour.
     */
    public RestrictedTourPOI(POI poi, int tourIdx) {
        this(tourIdx, poi != null ? poi : new POI());
    }

    private RestrictedTourPOI(int tourIdx, POI poi) {
        super(poi.button_url, poi.cartel_number, poi.extras, poi.idx, poi.long_text, poi.medias_roles, poi.player_type,
                poi.related_pois_idx, poi.short_text, poi.sort_key, poi.subtitle, poi.title, poi.map_points);
        this.tour_idx = tourIdx;
    }
}
