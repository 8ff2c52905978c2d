/*
 * Holds one event item of a parsed feed. Gson maps each field, using serialized names that keep
 * the ev: and smartcal: element prefixes. Dates stay as raw strings. The getters parse them on
 * demand through CalendarUtils, either with their full time or reduced to the calendar day.
 * toString prints every field and prints null for a missing category or summary rather than
 * reading through it.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import fr.solrivo.smartguide.utils.CalendarUtils;

import java.io.Serializable;
import java.util.Date;

public class Entry implements Serializable {
    public Category category;
    public String title;
    public String id;
    public String updated;
    public String content;
    public Summary summary;
    public Link link;
    @SerializedName("ev:startdate")
    public String startDate;
    /**
     * End stamp of the event; the end-date getters read this field.
     */
    @SerializedName("ev:enddate")
    public String enDate;
    @SerializedName("ev:location")
    public String location;
    @SerializedName("smartcal:artist")
    public String artist;
    @SerializedName("smartcal:artisturl")
    public String artistUrl;
    @SerializedName("smartcal:poi")
    public String poiIdx;
    @SerializedName("smartcal:priceinfo")
    public String priceInfo;
    @SerializedName("smartcal:priceurl")
    public String priceUrl;
    @SerializedName("smartcal:rating")
    public String rating;
    @SerializedName("smartcal:thumbnail")
    public String thumbnail;
    @SerializedName("smartcal:image")
    public String imageUrl;

    @Override
    public String toString(){
        return "entry : {" + "\n" +
            "title : " + title + "\n" +
            "id : " + id + "\n" +
            "updated : " + updated + "\n" +
            "category : " + "term : " + ((category == null) ? null : category.term) + "\n" +
            "content : " + content + "\n" +
            "summary : " + ((summary == null) ? null : summary.description) + "\n" +
            "link : " + link + "\n" +
            "startDate : " + startDate + "\n" +
            "enDate : " + enDate + "\n" +
            "location : " + location + "\n" +
            "artist : " + artist + "\n" +
            "artistUrl : " + artistUrl + "\n" +
            "poi : " + poiIdx + "\n" +
            "priceInfo : " + priceInfo + "\n" +
            "priceUrl : " + priceUrl + "\n" +
            "rating : " + rating + "\n" +
            "thumbnail : " + thumbnail + "\n" +
            "imageUrl : " + imageUrl + "\n" +
            "}" +"\n";
    }

    /**
     * Full start stamp as CalendarUtils.parseDate reads it; null or malformed text gets whatever
     * that helper returns for it.
     */
    public Date getStartDateTime() {
        return CalendarUtils.parseDate(startDate);
    }

    /**
     * Reduces the stamp to its day by parsing it, formatting the result as yyyy-MM-dd and parsing
     * that text again. The time fields of the result therefore come from the bare day text, so two
     * stamps on the same day give equal values.
     */
    public Date getStartDate() {
        return CalendarUtils.parseDate(CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(startDate), "yyyy-MM-dd"));
    }

    public Date getEndDateTime() {
        return CalendarUtils.parseDate(enDate);
    }

    /**
     * Same day reduction as getStartDate, applied to the end stamp.
     */
    public Date getEndDate() {
        return CalendarUtils.parseDate(CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(enDate), "yyyy-MM-dd"));
    }

    /**
     * Full last-update stamp, used by Feed as the fallback date for entries without a start.
     */
    public Date getUpdatedDateTime() {
        return CalendarUtils.parseDate(updated);
    }

    /**
     * Same day reduction as getStartDate, split into two steps, with the formatted day kept in a
     * local.
     */
    public Date getUpdatedDate() {
        String day = CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(updated), "yyyy-MM-dd");
        return CalendarUtils.parseDate(day);
    }
}
