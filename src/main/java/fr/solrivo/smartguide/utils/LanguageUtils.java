package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;

public class LanguageUtils {

    /**
     * The language code (e.g. "fr") of the first locale of the context's configuration: the
     * device's language for the application context.
     */
    public static String getAppLanguage(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }
}
