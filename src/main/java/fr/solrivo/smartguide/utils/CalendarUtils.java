package fr.solrivo.smartguide.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    private static String TAG = "DateUtils";

    /**
     * Formats are tried in order and the first one that parses wins. SimpleDateFormat.parse
     * ignores trailing text, so the short "yyyy-MM-dd" must stay last, or it would match the date
     * part of every ISO timestamp and drop the time.
     */
    static final String[] dateFormats = {
            "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm zzzz",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
            "yyyy-MM-dd'T'HH:mm:sszzzz",
            "yyyy-MM-dd'T'HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ssz",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HHmmss.SSSz",
            "yyyy-MM-dd"
    };

    /**
     * Parses a date string by trying each of the known formats in turn
     * @param dateString : Date to parse in string
     * @return the parsed date, or null if no format matches
     */
    public static Date parseDate(String dateString) {
        int i = 0;

        while (i < dateFormats.length) {
            Date ret = parseDate(dateString, dateFormats[i]);
            if (ret != null) {
                return ret;
            } else {
                i++;
            }
        }
        Log.e(TAG, "date format doesn't belongs to our dateFormats");
        return null;
    }

    public static Date parseDate(String dateString, String format) {
        try {
            // Day and month names such as EEE and MMM are read in English, as feeds write them.
            DateFormat convertFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            return convertFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getFormattedDateString(Date date, String formatOutgoing) {
        DateFormat outgoingFormat = new SimpleDateFormat(formatOutgoing);
        return outgoingFormat.format(date);
    }

    public static String getFormattedDateString(String date, String formatOutgoing) {
        Date day = parseDate(date);
        DateFormat outgoingFormat = new SimpleDateFormat(formatOutgoing);
        // The input must match one of dateFormats. Otherwise parseDate() returns null and format()
        // throws.
        return outgoingFormat.format(day);
    }

    /**
     * Formats milliseconds as mm:ss, for example 125000 gives "02:05". Minutes are not capped, so
     * 3600000 gives "60:00".
     */
    public static String getFormattedTimeRemaining(int millis) {
        int min = millis / 60000;
        int sec = (millis % 60000) / 1000;

        String timeLeftText = "";
        if (min < 10) {
            timeLeftText += "0";
        }
        timeLeftText += min + ":";
        if (sec < 10) {
            timeLeftText += "0";
        }
        timeLeftText += sec;
        return timeLeftText;

    }
}
