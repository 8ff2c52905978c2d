/*
 * Holds one static SharedPreferences, opened in private mode under the app's package name, and
 * offers typed read and write helpers on it.
 */
package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        // Only the first init opens the file and later calls are ignored; a read or write before
        // any init throws because the field is still null.
        if (mSharedPref == null) {
            mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // caller gets no success result.
        prefsEditor.apply();
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static Integer read(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }

    /**
     * The value is unboxed for putInt, so it must not be null.
     */
    public static void write(String key, Integer value) {
        mSharedPref.edit().putInt(key, value).apply();
    }
}
