/*
 * Describes one media file with its size, tiling and category, plus the enums that give categories
 * and roles fixed integer codes. Jackson writes and reads those codes through @JsonValue and
 * @JsonCreator. MediaRole ties a role to a media and its index. getZoomLevels counts how many
 * halvings bring the image down to the configured map size.
 */
package fr.solrivo.smartguide.data.content;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import fr.solrivo.smartguide.R;

import java.io.Serializable;

public class Media implements Serializable {
    public int idx;
    public int tile_size;
    public int full_width, full_height;
    public String filename, summary;
    public boolean no_zoom;
    public MediaCategory media_category;

    public String toString() {
        return "=== Media idx = " + this.idx + " ===" + "\n" +
                "filename = " + this.filename + "\n" +
                "summary = " + this.summary + "\n" +
                "mediaCategory = " + this.media_category + "\n";
    }

    public enum MediaCategory {
        MediaCategoryNone(14),
        MediaCategoryImage(1),
        MediaCategoryMap(18),
        MediaCategoryAudio(5),
        MediaCategoryVideo(6),
        MediaCategoryHTMLZip(3),
        MediaCategoryHTML(9);

        private final int value;

        MediaCategory(int value) {
            this.value = value;
        }

        @JsonValue
        public int value() { return this.value; }

        /**
         * Maps a numeric code back to its category by scanning all constants. An unknown code,
         * such as 2, throws IllegalArgumentException instead of returning null.
         */
        @JsonCreator
        public static MediaCategory fromValue(int code) {
            for (MediaCategory category : MediaCategory.values()) {
                if (category.value == code) {
                    return category;
                }
            }
            throw new IllegalArgumentException("Invalid Status type code: " + code);
        }
    }

    public enum MediaRoleType {
        MediaRoleNone(-1),
        MediaRoleCoverflow(10),
        MediaRoleList(14),
        MediaRolePlayer(15),
        MediaRoleAdditional(25),
        MediaRoleMap(18),
        MediaRolePanorama360(26);

        private final int value;

        MediaRoleType(int value) {
            this.value = value;
        }

        /**
         * Prints the code, e.g. MediaRolePlayer gives "<MediaRoleType 15>"; MediaRole.toString
         * shows this form.
         */
        public String toString() {
            return "<MediaRoleType " + this.value + ">";
        }

        @JsonValue
        public int value() { return this.value; }

        @JsonCreator
        public static MediaRoleType fromValue(int code) {
            for (MediaRoleType roleType : MediaRoleType.values()) {
                if (roleType.value == code) {
                    return roleType;
                }
            }
            throw new IllegalArgumentException("Invalid Status type code: " + code);
        }
    }

    public static class MediaRole implements Serializable {
        public MediaRoleType role;
        /**
         * Starts as an empty Media, so media_category is null until it is filled, and the category
         * filters in POI never match it.
         */
        public Media media = new Media();
        public int media_idx;

        public String toString() {
            return String.format("<MediaRole %s/%s>", this.media_idx, this.role.toString());
        }
    }

    /**
     * Counts one level for the original size plus one per halving, until each side is at most the
     * map_size resource, and returns the larger count. With a limit of 256, a width of 1000 halves
     * to 500 and then 250, giving 3.
     */
    public int getZoomLevels(Context context) {
        int width = this.full_width;
        int height = this.full_height;
        int zoomHeight = 1, zoomWidth = 1;

        while (height > context.getResources().getInteger(R.integer.map_size)){
            height /= 2;
            zoomHeight++;
        }
        while (width > context.getResources().getInteger(R.integer.map_size)){
            width /= 2;
            zoomWidth++;
        }

        return Math.max(zoomHeight, zoomWidth);
    }
}
