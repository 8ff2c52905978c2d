package fr.solrivo.smartguide.data.content;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Map definition with calibration points and extras given as space-separated key=value tokens,
 * which are parsed lazily into tabExtras.
 */
public class Map implements Serializable {
    public int idx;
    public String title, extras;
    public Boolean geo_localized;
    public Media.MediaRole media_role = new Media.MediaRole();
    /**
     * Cache of extras split on spaces, filled by the first getter that needs it. It stays null
     * while extras is null.
     */
    public String[] tabExtras;

    public static class MapPoint implements Serializable {
        public Media pinMedia = null;
        public int map_idx, pin_media_idx, geofencing_radius;
        String title;
        public double map_lat, map_lng, map_x, map_y;

        public String toString() {
            return String.format("x:%.2f y:%.2f map idx:%d", map_x, map_y, map_idx);
        }
    }

    public static class CalibrationPoint implements Serializable {
        public float lat, lng, x, y;
        /**
         * Packs lat into the PointF x field and lng into its y field.
         */
        public PointF coordinate() { return new PointF(this.lat, this.lng); }
        public PointF point() { return new PointF(this.x, this.y); }
    }

    public List<CalibrationPoint> calibration_points = new ArrayList<>();

    private final String startUrlMapbox = "mapbox://styles/example-user/";

    public String toString() {
        return "=== Map idx = " + this.idx + " ===" + "\n" +
                "title = " + this.title + "\n" +
                "geo_localized = " + this.geo_localized + "\n" +
                "media_role = " + this.media_role + "\n";
    }

    /**
     * Get tour related to the map (null if no tour associated)
     * @param content AppContent service
     * @return Tour corresponding to the map or null if no tour
     */
    public Tour getTour(AppContent content) {
        // Returns the first tour whose map_idx matches, so a map shared by several tours yields
        // only one of them.
        for(Tour t:content.tours) {
            if(t.map_idx == this.idx) return t;
        }
        return null;
    }

    /**
     * Get calibration points (exactly three are expected)
     * @return Calibration points or null if there are not exactly three
     */
    public List<CalibrationPoint> getCalibrationPoints() {
        // Index 0 is north-west, 1 north-east and 2 south-east. With any count other than three,
        // every corner getter returns 0.
        return (this.calibration_points.size() != 3 ? null: this.calibration_points);
    }

    /**
     * Getter for north-west latitude calibration point
     * @return North-West latitude calibration point
     */
    public double getNorthWestLatitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(0).lat);
    }

    /**
     * Getter for north-west longitude calibration point
     * @return North-West longitude calibration point
     */
    public double getNorthWestLongitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(0).lng);
    }

    /**
     * Getter for north-east latitude calibration point
     * @return North-East latitude calibration point
     */
    public double getNorthEastLatitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(1).lat);
    }

    /**
     * Getter for north-east longitude calibration point
     * @return North-East longitude calibration point
     */
    public double getNorthEastLongitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(1).lng);
    }

    /**
     * Getter for south-east latitude calibration point
     * @return South-East latitude calibration point
     */
    public double getSouthEastLatitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(2).lat);
    }

    /**
     * Getter for south-east longitude calibration point
     * @return South-East longitude calibration point
     */
    public double getSouthEastLongitude() {
        return (this.calibration_points.size() != 3 ? 0: this.calibration_points.get(2).lng);
    }

    /**
     * Getter for map engine, read from the extras
     * @return Engine used for the current map
     */
    public String getEngine() {
        // Parses extras lazily on first use; later calls reuse tabExtras.
        if (this.tabExtras == null) {
            parseExtras();
        }
        if (this.tabExtras != null) {
            for (int i = 0; i < this.tabExtras.length; ++i) {
                // Matches by substring, so the first token containing "engine" anywhere wins. The
                // value is the text between the first and any second '=', e.g. "engine=x" gives
                // "x".
                if (this.tabExtras[i].contains("engine")) {
                    return this.tabExtras[i].split("=")[1];
                }
            }
        }
        return null;
    }

    /**
     * Get map start zoom level
     * @return map start zoom level, or -1 if none
     */
    public int getStartZoom() {
        if (this.tabExtras == null) {
            parseExtras();
        }

        if (this.tabExtras != null) {
            // Only a non-numeric value is caught; it gives -1, as if no start zoom were set. E.g.
            // "start_zoom=12" gives 12.
            try {
                for (int i = 0; i < this.tabExtras.length; ++i) {
                    if (this.tabExtras[i].contains("start_zoom")) {
                        return Integer.parseInt(this.tabExtras[i].split("=")[1]);
                    }
                }
            }
            catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Get map start location
     * @return map start location, or null if none
     */
    public LatLng getStartLocation() {
        if (this.tabExtras == null) {
            parseExtras();
        }

        if (this.tabExtras != null) {
            try {
                for (int i = 0; i < this.tabExtras.length; ++i) {
                    if (this.tabExtras[i].contains("start_center")) {
                        // Expects "start_center=lat,lng", e.g. "start_center=48.85,2.35" gives
                        // latitude 48.85 and longitude 2.35.
                        String[] splitedCoord = this.tabExtras[i].split("=")[1].split(",");
                        return new LatLng(Double.parseDouble(splitedCoord[0]), Double.parseDouble(splitedCoord[1]));
                    }
                }
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Appends the value of the first token containing "style" to the fixed style URL prefix; null
     * when there is no such token.
     */
    public String getUrlMapboxSkinning() {
        if (this.tabExtras == null) {
            parseExtras();
        }
        if (this.tabExtras != null) {
            for (int i = 0; i < this.tabExtras.length; ++i) {
                if (this.tabExtras[i].contains("style")) {
                    return startUrlMapbox + this.tabExtras[i].split("=")[1];
                }
            }
        }
        return null;
    }

    /**
     * Splits on single spaces, and each token is expected to be key=value. Calling this again
     * reparses from extras.
     */
    public void parseExtras() {
        if (this.extras != null){
            this.tabExtras = this.extras.split(" ");
        }
    }

}
