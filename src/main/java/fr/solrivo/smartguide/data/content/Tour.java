/*
 * Holds one tour's map index and POI indices, and prints them as a labelled block with one field
 * per line.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered POIs shown on one map.
 */
public class Tour implements Serializable {
    public int idx;
    public int map_idx;
    /**
     * Starts empty rather than null.
     */
    public List<Integer> pois_idx = new ArrayList<>();

    public String toString() {
        return "=== Tour idx = " + this.idx + " ===" + "\n" +
                "map_idx = " + this.map_idx + "\n" +
                "pois_idx = " + this.pois_idx + "\n";
    }
}
