/*
 * Holds the description of one app content package as public fields: identity, language settings,
 * display options and optional services. isValid accepts it only when schema_version matches the
 * supported version 2. The helper methods derive values from the raw fields: the content language
 * with a fallback to the locale, the two-step mode from a non-empty URL, and the last path segment
 * of directory_path.
 */
package fr.solrivo.smartguide.data.config;

import java.util.Date;

public class AppDescription {
    public int idx;
    public int schema_version;
    /**
     * Expected schema version compared in isValid; it is an instance field, so each object carries
     * its own copy.
     */
    public int SCHEMA_VERSION_APP_DESCRIPTION = 2;

    public String cms_version, guid, title, app_icon_name;
    public String content_language;
    public String git_hash_cms;
    public String locale;
    public String platform;
    public String framework;
    public String two_steps_url;
    public String analytics_provider, analytics_key;
    public String directory_path;
    public boolean hd_mode;
    public Integer image_hd_tile_size;
    public boolean bkg_audio_enabled;
    public boolean disable_ken_burns;
    public Date package_date;
    public String push_id, store_app_id;
    public String extras;

    public String toString() {
        return "idx: " + this.idx + "\n" +
                "schema_version: " + this.schema_version + "\n" +
                "cmsVersion: " + this.cms_version + "\n" +
                "packageDate: " + this.package_date + "\n" +
                "guid: " + this.guid + "\n" +
                "title: " + this.title + "\n" +
                "appIconName: " + this.app_icon_name + "\n" +
                "locale: " + this.locale + "\n" +
                "hdMode: " + this.hd_mode + "\n" +
                "imageHdTileSize: " + this.image_hd_tile_size + "\n" +
                "bkg_audio_enabled: " + this.bkg_audio_enabled + "\n" +
                "disableKenBurns: " + this.disable_ken_burns + "\n" +
                "contentLanguage: " + this.content_language + "\n" +
                "git_hash_cms: " + this.git_hash_cms + "\n" +
                "platform: " + this.platform + "\n" +
                "framework: " + this.framework + "\n" +
                "two_steps_url: " + (this.two_steps_url != null ? this.two_steps_url : "null") + "\n" +
                "analytics_provider: " + (this.analytics_provider != null ? this.analytics_provider : "null" ) + "\n" +
                "analytics_key: " + (this.analytics_key != null ? this.analytics_key : "null" ) + "\n" +
                "directoryPath: " + (this.directory_path != null ? this.directory_path : "null") + "\n" +
                "pushId: " + (this.push_id != null ? this.push_id : "null") + "\n" +
                "storeAppId: " + (this.store_app_id != null ? this.store_app_id : "null") + "\n" +
                "extras: " + (this.extras != null ? this.extras : "null") + "\n";
    }

    /**
     * Any other schema version makes the description invalid, including the default 0 left when
     * the field is never set.
     */
    public boolean isValid() {
        return (this.schema_version == SCHEMA_VERSION_APP_DESCRIPTION);
    }

    public boolean isTwoSteps() {
        return (this.two_steps_url != null && this.two_steps_url.length() > 0);
    }

    /**
     * Returns the text after the last slash, e.g. "guides/fr/pkg" gives "pkg". Split drops
     * trailing empty parts, so "guides/pkg/" also gives "pkg". directory_path must be non-null.
     */
    public String directoryName() {
        String[] components = this.directory_path.split("/");
        return components[components.length-1];
    }

    /**
     * Same derivation as directoryName: the last non-empty segment of directory_path.
     */
    public String packageUid() {
        String[] components = this.directory_path.split("/");
        return components[components.length-1];
    }

    /**
     * content_language wins over locale; the result is null only when both are null.
     */
    public String getLanguage() {
        if(this.content_language != null) {
            return this.content_language;
        } else if(this.locale != null) {
            return this.locale;
        }
        return null;
    }

}
