/*
 * Holds one point of interest: its texts, its media attached through roles, its related POI
 * indexes and its positions on maps. Every media lookup goes through mediasWithRoleAndCategory,
 * which filters the role list. The list and coverflow photo getters fall back to the player image.
 * Map points are searched by map index, and getTitleCartel prefixes the title with the cartel
 * number.
 */
package fr.solrivo.smartguide.data.content;

import fr.solrivo.smartguide.data.content.Map.MapPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POI implements Serializable {
    public int idx;
    /**
     * Text fields start as empty strings, except extras, which starts as null.
     */
    public String cartel_number = "", title = "", subtitle = "", short_text = "", long_text = "", extras, sort_key = "", button_url = "";
    public boolean isHidden = false;
    public List<Media.MediaRole> medias_roles = new ArrayList<>();
    public List<Integer> related_pois_idx = new ArrayList<>();
    public List<MapPoint> map_points = new ArrayList<>();
    public int player_type;

    public POI() {
        super();
    }

    /**
     * Keeps the given lists by reference without copying them; isHidden stays false.
     */
    public POI(String button_url, String cartel_number, String extras, int idx, String long_text, List<Media.MediaRole> media_roles, int player_type, List<Integer> related_pois, String short_text, String sort_key, String subtitle, String title, List<MapPoint> map_points) {
        this.cartel_number = cartel_number;
        this.extras = extras;
        this.idx = idx;
        this.long_text = long_text;
        this.medias_roles = media_roles;
        this.player_type = player_type;
        this.related_pois_idx = related_pois;
        this.short_text = short_text;
        this.sort_key = sort_key;
        this.subtitle = subtitle;
        this.title = title;
        this.map_points = map_points;
        this.button_url = button_url;
    }

    /**
     * Keeps the order of medias_roles. Both role and category must match, compared by identity
     * since they are enum constants. Returns an empty list, never null, when nothing matches.
     */
    public List<Media> mediasWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> media = new ArrayList<>();
        for (Media.MediaRole r : this.medias_roles) {
            if (r.role == role && r.media.media_category == category) {
                media.add(r.media);
            }
        }
        return media;
    }

    /**
     * Picks the first match in medias_roles order, or null.
     */
    public Media mediaWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = mediasWithRoleAndCategory(role, category);
        if (medias.isEmpty()) {
            return null;
        } else {
            return medias.get(0);
        }
    }

    /**
     * Falls back to the player image when no coverflow image exists, so the result is null only
     * when neither is present.
     */
    public Media coverflowPhoto() {
        Media coverflow = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleCoverflow, Media.MediaCategory.MediaCategoryImage);
        if (coverflow != null) {
            return coverflow;
        } else {
            return playerPhoto();
        }
    }

    public Media listPhoto() {
        Media list = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleList, Media.MediaCategory.MediaCategoryImage);
        if (list != null) {
            return list;
        } else {
            return this.playerPhoto();
        }
    }

    /**
     * Same result as mainPhoto: a player-role image.
     */
    public Media playerPhoto() {
        return mainPhoto();
    }

    public Media mainPhoto() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryImage);
    }

    public Media mainAudio() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryAudio);
    }

    public Media mainVideo() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryVideo);
    }

    public Media mainHTML() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryHTML);
    }

    /**
     * Returns the first point on the given map, or null; a POI can hold points on several maps.
     */
    public MapPoint mapPoint(int mapIdx) {
        for (MapPoint point : this.map_points) {
            if (point.map_idx == mapIdx)
                return point;
        }
        return null;
    }

    /**
     * Returns the map index of the first map point only; null for a null or empty list.
     */
    public Integer getMapIdx() {
        if (this.map_points == null)
            return null;
        for (MapPoint point : this.map_points) {
            return point.map_idx;
        }
        return null;
    }

    /**
     * Counts only image medias in the additional role; other categories in that role are not
     * counted.
     */
    public int additionalMediasCount() {
        int count = 0;
        for (Media.MediaRole r : this.medias_roles)
            if (r.role == Media.MediaRoleType.MediaRoleAdditional && r.media.media_category == Media.MediaCategory.MediaCategoryImage)
                count++;
        return count;
    }

    /**
     * With cartel_number "12" and title "Nave" the result is "12. Nave"; a null or empty number
     * yields the bare title.
     */
    public String getTitleCartel() {
        if (this.cartel_number == null || this.cartel_number.isEmpty()) {
            return this.title;
        }
        return this.cartel_number + ". " + this.title;
    }

    /**
     * map_points and isHidden are not printed; the lists print through their own toString.
     */
    public String toString() {
        return "=== POI idx = " + this.idx + " ===" + "\n" +
                "player_type = " + this.player_type + "\n" +
                "cartel_number = " + this.cartel_number + "\n" +
                "title = " + this.title + "\n" +
                "subtitle = " + this.subtitle + "\n" +
                "short_text = " + this.short_text + "\n" +
                "long_text = " + this.long_text + "\n" +
                "sort_key = " + this.sort_key + "\n" +
                "extras = " + this.extras + "\n" +
                "button_url = " + this.button_url + "\n" +
                "medias_roles = " + this.medias_roles + "\n" +
                "related_pois_idx = " + this.related_pois_idx + "\n";
    }
}
