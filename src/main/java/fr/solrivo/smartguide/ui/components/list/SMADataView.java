package fr.solrivo.smartguide.ui.components.list;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of an SMAListView: the layout it is inflated from, its texts and image name, and a
 * key/value map. The id lives in the map under "idx", so get("idx") reads it too.
 */
public class SMADataView {

    private static final String KEY_ID = "idx";

    public int resourceViewIdx;

    protected String title;
    protected String subtitle;
    protected String image;
    protected Map<String, Object> values = new HashMap<>();

    public SMADataView(int resourceViewIdx) {
        this.resourceViewIdx = resourceViewIdx;
    }

    public void setId(int id) {
        setInt(KEY_ID, id);
    }

    public int getId() {
        return getInt(KEY_ID);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null for a key never set.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public void setInt(String key, int value) {
        values.put(key, value);
    }

    /**
     * Returns 0 for a key never set.
     */
    public int getInt(String key) {
        Object value = values.get(key);
        return value == null ? 0 : (Integer) value;
    }
}
