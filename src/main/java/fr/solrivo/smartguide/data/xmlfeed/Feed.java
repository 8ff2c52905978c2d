/*
 * Root of a Gson-parsed feed: title, id, last-update stamp and the entries found under the entry
 * element. The date getters parse the stored update stamp in the same way as Entry does.
 * getEntriesStringDate gathers one raw date string per distinct entry date.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import fr.solrivo.smartguide.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feed {
    public String title;
    public String id;
    /**
     * Private, unlike the other fields; Gson still fills it by reflection, and only the date
     * getters and toString read it.
     */
    private String updated;
    @SerializedName("entry")
    public List<Entry> entries = new ArrayList<>();

    @Override
    public String toString(){
        String toS = "feed : {" + "\n" +
            "title : " + title + "\n" +
            "id : " + id + "\n" +
            "updated : " + updated + "\n" ;
        // Gson keeps the empty list when the feed has no entry element, so both loops over
        // entries then run zero times.
        for(Entry e:entries){
            toS += e.toString();
        }
        toS+="}" + "\n";
        return toS;
    }

    public Date getUpdatedDateTime() {
        return CalendarUtils.parseDate(updated);
    }

    public Date getUpdatedDate() {
        String day = CalendarUtils.getFormattedDateString(CalendarUtils.parseDate(updated), "yyyy-MM-dd");
        return CalendarUtils.parseDate(day);
    }

    /**
     * Takes each entry's start stamp, or its update stamp when the start is null or empty, and
     * keeps first-seen order without repeats. Strings are compared as written, so two stamps on
     * the same day with different times both stay. For example, starts "a", "" (updated "b") and
     * "a" give ["a", "b"].
     */
    public List<String> getEntriesStringDate(){
        List<String> strDate = new ArrayList<>();
        for(Entry e:entries){
            String startDate = e.startDate;
            if(startDate == null || startDate.equals("")){
                startDate = e.updated;
            }
            if (!strDate.contains(startDate)){
                strDate.add(startDate);
            }
        }
        return strDate;
    }
}
