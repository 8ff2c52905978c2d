/*
 * Bridges a WebView page to the app: each method marked @android.webkit.JavascriptInterface can be
 * called from the page's JavaScript. The page can keep one JSON string in shared preferences, read
 * the current stop (POI) as JSON, open a player or another view controller by index through the
 * hosting fragment, and close the hosting activity. The POI, content, structure and fragment given
 * at construction are the only sources these calls use. The constructor also initializes
 * SharedPref so that the storage methods work.
 */
package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInterface {
    public static String VIEW_CONTROLLER_KEY = "VIEW_CONTROLLER";
    /**
     * The single preferences key under which the page's whole persistent JSON string is stored.
     */
    private String SHARED_PREFERENCES_DICTIONARY_KEY = "JavascriptInterfaceStorage";

    private POI mPOI;
    private Context context;
    private AppContent appContent;
    private AppStructure appStructure;
    private BaseFragment fragment;

    /**
     * A null argument leaves its field null, so calls that rely on it throw, except
     * getStopDataAsJSON, which returns null without a POI; context must be non-null if SharedPref
     * has not been initialized yet.
     */
    public JavascriptInterface(Context context, POI poi,AppContent appContent, BaseFragment fragment, AppStructure appStructure) {
        if(poi!=null){
            this.mPOI = poi;
        }
        if(context!=null) {
            this.context = context;
        }
        if(appContent!=null){
            this.appContent = appContent;
        }
        if(fragment!=null){
            this.fragment = fragment;
        }
        if(appStructure!=null){
            this.appStructure = appStructure;
        }
        SharedPref.init(context);
    }

    @android.webkit.JavascriptInterface
    public String getPersistentDataAsJSON(){
        // Returns the last stored string exactly as written, or "{}" if nothing has been stored
        // yet.
        return SharedPref.read(SHARED_PREFERENCES_DICTIONARY_KEY, "{}");
    }

    @android.webkit.JavascriptInterface
    public boolean setPersistentDataAsJSON(String dataAsJSON){
        // Null and the literal text "undefined" are refused and the stored data is left unchanged;
        // any other string, valid JSON or not, replaces it.
        if (dataAsJSON == null || dataAsJSON.equals("undefined") ) {
            return false;
        } else {
            SharedPref.write(SHARED_PREFERENCES_DICTIONARY_KEY,dataAsJSON);
            return true;
        }

    }

    @android.webkit.JavascriptInterface
    public String getStopDataAsJSON(){
        JSONObject jsonObj = null;
        if(mPOI!=null){
            try {
                JSONArray mediaDatas = new JSONArray();
                // A media entry is kept only when both its category and its role map to a name;
                // any other entry is skipped silently.
                for(Media.MediaRole mediaRole : mPOI.medias_roles){
                    if(getCategoryName(mediaRole.media.media_category)!=null && getRoleName(mediaRole.role)!=null){
                        // Each entry is built as JSON text and parsed back; for example, a.mp3
                        // with the audio category and the player role gives {"filename": "a.mp3",
                        // "type": "audio", "role": "main"}. The filename goes through escape so
                        // that quotes or newlines keep the text parseable, while the type and role
                        // are fixed words.
                        mediaDatas.put( new JSONObject("{\"filename\": "+escape(mediaRole.media.filename)+", \"type\": \""+ getCategoryName(mediaRole.media.media_category) +"\", \"role\": \""+ getRoleName(mediaRole.role) +"\"}"));
                    }
                }

                // The id is inserted unquoted as a JSON number and medias is the array text built
                // above; a parse error is logged and yields null rather than partial data.
                jsonObj = new JSONObject("{" +
                        "\"id\": "+mPOI.idx+"," +
                        "\"title\": "+escape(mPOI.title)+", " +
                        "\"subtitle\": "+escape(mPOI.subtitle)+", " +
                        "\"shorttext\": "+escape(mPOI.short_text)+", " +
                        "\"longtext\": "+escape(mPOI.long_text)+", " +
                        "\"medias\": "+mediaDatas.toString()+
                        "}");

            } catch (JSONException e) {
                Log.e("JSON ERROR", e.getMessage());
                return null;
            }
            return jsonObj.toString();
        }else{
            return null;
        }
    }

    @android.webkit.JavascriptInterface
    public boolean navigatePushPlayer(int poiIndex, boolean asHistory){
        // Returns false without navigating when appContent has no POI at that index.
        POI poi = appContent.getPOI(poiIndex);

        if(poi!=null){
            Bundle bundle = new Bundle();

            // The POI's view controller is built from its title, player type and index, with 0 as
            // the fourth argument, and it is stored under the same extra key that
            // navigatePushViewController uses.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(context, poi.title, poi.player_type, 0, poi.idx));

            // asHistory chooses between the fragment's two launch methods for BackNavBarActivity.
            if(asHistory) {
                fragment.startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }else{
                fragment.startActivitySmartGuideNoHistory(BackNavBarActivity.class, bundle);
            }

            return true;
        }
        return false;
    }

    @android.webkit.JavascriptInterface
    public void navigateBack(){
        // Finishes the whole activity that hosts the fragment, not just a page inside the WebView.
        fragment.getActivity().finish();
    }

    @android.webkit.JavascriptInterface
    public boolean navigatePushViewController(int vCIndex, boolean asHistory){

        // A null description means there is no controller at that index, so nothing is opened and
        // the page gets false.
        ViewControllerDescription mViewController = appStructure.getViewControllerDescription(vCIndex);
        if(mViewController!=null){

            Bundle bundle = new Bundle();
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, mViewController);

            if(asHistory) {
                fragment.startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }else{
                fragment.startActivitySmartGuideNoHistory(BackNavBarActivity.class, bundle);
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Maps the three displayable categories to the type names the page receives; any other
     * category returns null, which excludes that media.
     */
    private String getCategoryName(Media.MediaCategory mediaCategory){
        switch(mediaCategory){
            case MediaCategoryAudio:
                return "audio";
            case MediaCategoryImage:
                return "image";
            case MediaCategoryVideo:
                return "video";
            default:
                return  null;
        }
    }
    /**
     * MediaRolePlayer is exposed to the page under the name main.
     */
    private String getRoleName(Media.MediaRoleType mediaRole){
        switch(mediaRole){
            case MediaRolePlayer:
                return "main";
            case MediaRoleAdditional:
                return "additional";
            case MediaRoleList:
                return "list";
            default:
                return  null;
        }
    }

    public static String escape(String s) {
        if (s == null || s.length() == 0) {
            return "\"\"";
        }

        char         c;
        int          i;
        int          len = s.length();
        // The initial capacity covers the text, the two quotes and a little escaping; the builder
        // grows if more room is needed.
        StringBuilder sb = new StringBuilder(len + 4);
        String       t;

        sb.append('"');
        for (i = 0; i < len; i += 1) {
            c = s.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '/':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        t = "000" + Integer.toHexString(c);
                        sb.append("\\u" + t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }
}
