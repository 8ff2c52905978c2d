/*
 * Holds one package entry with its identity, URLs, size and language fields. The language fields
 * are typed as Object, and getLanguage reads them only when they hold strings.
 */
package fr.solrivo.smartguide.data.config;

import java.io.Serializable;
import java.util.Date;

public class PackageDescription implements Serializable {
    public int package_id;
    public String in_app_id;
    public String package_title;
    public String guid;
    public String app_icon_name;
    public String icon_url;
    public String summary;
    public String summary_image_url;
    public String package_url;
    public String package_filesize;
    public String framework;
    public int version;
    public int packaging;
    public String extras;
    public String package_unique_id;
    public Object content_language;
    public Object locale;
    public Object locales;
    public Date package_date;

    public String getLanguage() {
        // A value of any other type is ignored, so content_language falls through to locale, and
        // the result is null when neither holds a String.
        if(this.content_language != null && this.content_language.getClass() == String.class) {
            return ((String)this.content_language);
        } else if(this.locale != null && this.locale.getClass() == String.class) {
            return ((String)this.locale);
        }
        return null;
    }


}
