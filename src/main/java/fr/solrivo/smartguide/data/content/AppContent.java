/*
 * Root container for the guide content: POIs, tours, medias and maps, each looked up by its idx
 * through a linear scan. isValid checks the schema version against 3, and toString dumps every
 * list under a section header.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppContent implements Serializable {

    public int idx;
    public String name;
    private int schemaVersion;
    /**
     * Supported content schema version, used by isValid.
     */
    private int SCHEMA_VERSION_APP_CONTENT = 3;

    public List<POI> pois =  new ArrayList<>();
    public List<Tour> tours = new ArrayList<>();
    public List<Media> medias = new ArrayList<>();
    public List<Map> maps = new ArrayList<>();

    public AppContent() {
        super();
    }

    /**
     * Returns the first POI whose idx equals the argument, or null when none does; the cost grows
     * with the list length. The tour, media and map getters follow the same pattern.
     */
    public POI getPOI(int idx) {
        POI poi = null;
        for (POI p:this.pois) {
            if(p.idx == idx) {
                poi = p;
                break;
            }
        }
        return poi;
    }

    public Tour getTour(int idx) {
        Tour tour = null;
        for (Tour t:this.tours) {
            if(t.idx == idx) {
                tour = t;
                break;
            }
        }
        return tour;
    }

    public Media getMedia(int idx) {
        Media media = null;
        for (Media m:this.medias) {
            if(m.idx == idx) {
                media = m;
                break;
            }
        }
        return media;
    }

    public Map getMap(int idx) {
        Map map = null;
        for (Map m:this.maps) {
            if(m.idx == idx) {
                map = m;
                break;
            }
        }
        return map;
    }

    /**
     * Built by repeated string concatenation, calling each element's own toString, in the order
     * POI, tour, media, map.
     */
    public String toString() {
         String str = "schema_version : " + this.schemaVersion + "\n" +
                "idx : " + this.idx + "\n" +
                "name : " + this.name + "\n";

        str += "======== POI ========" + "\n";
        for (POI poi : this.pois) {
            str += poi.toString();
        }

        str += "======== TOUR ========" + "\n";
        for (Tour tour : this.tours) {
            str += tour.toString();
        }

        str += "======== MEDIA ========" + "\n";
        for (Media media : this.medias) {
            str += media.toString();
        }

        str += "======== MAP ========" + "\n";
        for (Map map : this.maps) {
            str += map.toString();
        }
        return str;
    }

    /**
     * Any version other than 3 fails, including the default 0.
     */
    public boolean isValid() {
        return (this.schemaVersion == this.SCHEMA_VERSION_APP_CONTENT);
    }

}
