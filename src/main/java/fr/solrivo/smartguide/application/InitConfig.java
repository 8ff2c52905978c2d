/*
 * Holds the shared preferences file name and the intent extra keys for a session index, tour
 * index, restricted tour POI, view controller, title and HTML template, as mutable public static
 * strings.
 */
package fr.solrivo.smartguide.application;

/**
 * Shared preference bundle name and intent extra keys
 */
public class InitConfig
{
    public static String SHARED_PREFERENCE_BUNDLE = "my_preferences";
    public static String INTENT_EXTRA_APP_SESSION_IDX = "extra_app_session_idx";
    public static String INTENT_EXTRA_TOUR_IDX = "extra_tour_idx";
    public static String INTENT_EXTRA_RESTRICTED_TOUR_POI = "extra_restricted_tour_poi";
    public static String INTENT_EXTRA_VIEW_CONTROLLER = "extra_view_controller";
    public static String INTENT_EXTRA_TITLE = "extra_title";
    public static String INTENT_EXTRA_TEMPLATE_HTML = "extra_template_html";
}
