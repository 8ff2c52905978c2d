/*
 * Builds a POI page by filling an HTML template from the app's assets with the POI's texts, media
 * file names and show or hide CSS flags, then loading it into an SMAWebView with a JavaScript
 * bridge. The POI comes from the fragment arguments, either ready-made or rebuilt from tour and
 * POI indexes in a view controller description. initDesign then reads colours and drawables for
 * the audio bar from the class style description. Links tapped in the page come back through
 * onUrlCall, which routes each URL to a video, map, slideshow, transcript, related POI, external
 * viewer or in-app web page screen.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays a webView for a POI
 */
public class POIWebViewFragment extends POIBaseFragment implements SMAWebViewListener {

    // **********************************************************************************************
    // PRIVATE ATTRIBUTES
    // **********************************************************************************************
    private String TAG = "POIWebviewFragment";
    /**
     * the webView control
     */
    protected SMAWebView webController;
    private String WEBVIEW_JAVASCRIPT_INTERFACE_NAME = "App";

    // **********************************************************************************************
    // CONSTRUCTOR
    // **********************************************************************************************
    public static POIWebViewFragment newInstance() {
        return new POIWebViewFragment();
    }

    // *********************************************************************************************
    // OVERRIDE FRAGMENT
    // *********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because initContentViews and initDesign both look up child
        // views through the view field.
        view = inflater.inflate(R.layout.fragment_poi_webview, container, false);
        initContentViews();
        // Unlike the other POI fragments, content is built before styling and the simple class
        // name is passed; initDesign falls back to the full name if no style is found under it.
        initDesign(getClass().getSimpleName());
        return view;
    }

    /**
     * Resolves which POI to show and, when an HTML template exists for its main HTML media, loads
     * the filled template into the web view; audio is initialised whenever a POI was resolved,
     * even without a template.
     */
    @Override
    protected void initContentViews() {

        // get ViewControler Information
        Bundle b = getArguments();
        if (b != null) {
            // A RestrictedTourPOI passed directly takes precedence over the view controller
            // description.
            restrictedTourPOI = (RestrictedTourPOI) b.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);

            if (restrictedTourPOI == null) {
                // In this branch the view controller is expected to carry integer values for both
                // the tour index and the POI index, which are combined into a RestrictedTourPOI
                // below.
                viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
                int currentTourIdx = (Integer) viewController.getDescription(resourceString(R.string.poi_tour_idx));
                int currentPOIIdx = (Integer) viewController.getDescription(resourceString(R.string.poi_poi_idx));
                POI currentPOI = appContent.getPOI(currentPOIIdx);
                restrictedTourPOI = new RestrictedTourPOI(currentPOI, currentTourIdx);
            }
        }

        if (restrictedTourPOI != null) {
            Media mainHtml = restrictedTourPOI.mainHTML();
            if (mainHtml != null) {
                // The template is looked up first as a single file named after the media with
                // .html appended, then as index.html inside a folder of that name; e.g. media
                // intro tries intro.html, then intro/index.html.
                String template_html = assetManager.getString(mainHtml.filename + ".html");
                if (template_html == null) {
                    template_html = assetManager.getString(mainHtml.filename + "/" + "index.html");
                }
                if (template_html != null) {
                    // Fills the four text placeholders; each replace returns a new string, so
                    // response is reassigned through every step that follows.
                    String response = template_html.replace("%shorttext%", restrictedTourPOI.short_text)
                            .replace("%longtext%", restrictedTourPOI.long_text)
                            .replace("%title%", restrictedTourPOI.title)
                            .replace("%subtitle%", restrictedTourPOI.subtitle);

                    // ************************************************************************
                    // WRITE THE CORRECT URL IN THE HTML
                    // ************************************************************************
                    List<Media> listAudioMedia = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio);
                    // Audio placeholders are numbered from 0 in list order, so the first
                    // additional audio fills %audio0_filename% and %audio0_summary%; a missing
                    // summary becomes an empty string, while a missing filename leaves its
                    // placeholder as written.
                    int k = 0;
                    for (Media media : listAudioMedia) {
                        if (media.filename != null) {
                            response = response.replace("%audio" + k + "_filename%", media.filename);
                        }
                        if (media.summary != null) {
                            response = response.replace("%audio" + k + "_summary%", media.summary);
                        } else {
                            response = response.replace("%audio" + k + "_summary%", "");
                        }

                        k = k + 1;
                    }

                    // create media array
                    List<Media> imageMedias = new ArrayList<>();
                    // The main photo, when present, is put first so it becomes image 1 ahead of
                    // the additional images.
                    if (restrictedTourPOI.mainPhoto() != null) {
                        imageMedias.add(restrictedTourPOI.mainPhoto());
                    }

                    for (Media media : restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage)) {
                        imageMedias.add(media);
                    }

                    // Image placeholders start at 1, not 0, and each filename gets _XL.jpg
                    // appended; e.g. a main photo plus two extra images fill %image1% to %image3%,
                    // and any higher-numbered placeholders in the template remain untouched.
                    k = 1;
                    for (Media media : imageMedias) {
                        if (media.filename != null) {
                            response = response.replace("%image" + k + "_filename%", media.filename + "_XL.jpg");
                        }

                        if (media.summary != null) {
                            response = response.replace("%image" + k + "_summary%", media.summary);
                        } else {
                            response = response.replace("%image" + k + "_summary%", "");
                        }
                        k = k + 1;
                    }

                    // check display gallery
                    if (restrictedTourPOI.additionalMediasCount() > 0) {
                        // Each section flag becomes an inline CSS display value: display:inherit;
                        // shows the section and display:none; hides it.
                        response = response.replace("%display_slideshow%", "display:inherit;");
                    } else {
                        response = response.replace("%display_slideshow%", "display:none;");
                    }

                    // check display map
                    if (restrictedTourPOI.map_points.size() > 0) {
                        response = response.replace("%display_map%", "display:inherit;");
                    } else {
                        response = response.replace("%display_map%", "display:none;");
                    }

                    // check display transcript
                    if (restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0) {
                        // The transcript section is tied to the same long text that
                        // launch_transcript later passes to LongTextActivity.
                        response = response.replace("%display_transcript%", "display:inherit;");
                    } else {
                        response = response.replace("%display_transcript%", "display:none;");
                    }

                    // check display video

                    if (restrictedTourPOI.mainVideo() != null) {
                        response = response.replace("%display_video%", "display:inherit;");
                    } else {
                        response = response.replace("%display_video%", "display:none;");
                    }

                    // check display related POI

                    if (restrictedTourPOI.related_pois_idx != null && restrictedTourPOI.related_pois_idx.size() > 0) {
                        // launch_more later opens only the first of these related POIs.
                        response = response.replace("%display_more%", "display:inherit;");
                    } else {
                        response = response.replace("%display_more%", "display:none;");
                    }

                    webController = (SMAWebView) view.findViewById(R.id.poi_web_view);
                    // Passing this as the listener is what routes link taps in the page to
                    // onUrlCall and load progress to onUrlLoadProgress.
                    webController.loadTemplate("", response, assetManager, this);
                    webController.getSettings().setJavaScriptEnabled(true);

                    // Add the Class to interact with the webview
                    JavascriptInterface jsInterface = new JavascriptInterface(getActivity().getApplicationContext(), restrictedTourPOI, appContent, this, appStructure);
                    // The bridge is registered under the name App, so page scripts reach it as
                    // App; it receives the POI, the app content, this fragment and the app
                    // structure.
                    webController.addJavascriptInterface(jsInterface, WEBVIEW_JAVASCRIPT_INTERFACE_NAME);
                }
            }
            // Called even when no template was found, so audio setup depends only on a POI being
            // resolved.
            initAudio();
        }
    }

    /**
     * Overrides the base styling with the audio bar settings from the class style description;
     * each value is applied only when its key is present, otherwise the field or view keeps what
     * it already had.
     */
    @Override
    protected void initDesign(String className) {
        super.initDesign(className);

        // Looks the style up by the name passed in, here the simple class name, and falls back to
        // the fully qualified name, so either key works in the structure description.
        classStyleDescription = appStructure.getClassStyleDescription(className);
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
        }

        if (classStyleDescription != null) {
            // color progress time
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar)) != null) {
                // The progress colours and thumb file are kept as strings in fields, not applied
                // here.
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar));
            }

            // color progress background
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background)) != null) {
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background));
            }

            // filter color progress thumb
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb)) != null) {
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb));
            }

            // file progress thumb
            if (classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb)) != null) {
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb));
            }

            // color time remaining

            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            if (timeAudio != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining)) != null) {
                    // The colour string is parsed with Color.parseColor, so it must be in a form
                    // such as #RRGGBB or #AARRGGBB; any other text throws
                    // IllegalArgumentException.
                    timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining))));
                }
            }

            // color background
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            // Time label and background are optional in the layout and are skipped when absent.
            if (audioLayout != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {
                    audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                }
            }

            // btn

            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            // The toggle's drawable uses btn_pause.png for the checked state, with btn_play.png
            // set through inverse.
            btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        }


    }

    // **********************************************************************************************
    // OVERRIDE SMAWEBVIEWLISTENER
    // **********************************************************************************************
    @Override
    public void onUrlLoadProgress(int progress, int max) {

    }

    @Override
    public void onUrlCall(String url) {

        //send analytics
        AnalyticsUtils.get().sendUrlOpen(url);

        // check if url ends with mp4
        if (url.endsWith(".mp4")) {
            Bundle b = new Bundle();
            // The title comes from the view controller's default title; when the fragment was
            // opened with a RestrictedTourPOI argument the view controller may be null, and the
            // title is then empty.
            String title = viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null ? (String) viewController.getDescription(resourceString(R.string.default_title)) : "";
            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), title, url));
            startActivitySmartGuide(BackNavBarActivity.class, b);
        } else if (url.contains("player://launch_map")) {
            // The map is the one attached to the tour the POI is viewed in, found through its tour
            // index.
            Map map = appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx);

            Bundle b = new Bundle();
            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMapViewController(getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
            startActivitySmartGuide(BackNavBarActivity.class, b);

        } else if (url.contains("player://launch_slideshow")) {
            Bundle b = new Bundle();
            b.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);
            startActivitySmartGuide(MediaPagerActivity.class, b);
        } else if (url.contains("player://launch_more")) {

            RestrictedTourPOI poiToOpen;
            // Only the first related POI is opened. If it has its own map, the tour is taken from
            // that map so the POI opens in its home tour; otherwise it stays in the current tour.
            POI relatedPOI = appContent.getPOI(restrictedTourPOI.related_pois_idx.get(0));
            if (relatedPOI.getMapIdx() != null) {
                Map poiMap = appContent.getMap(relatedPOI.getMapIdx());
                Tour tour = poiMap.getTour(appContent);
                poiToOpen = new RestrictedTourPOI(relatedPOI, tour.idx);
            } else {
                poiToOpen = new RestrictedTourPOI(relatedPOI, restrictedTourPOI.tour_idx);
            }

            Bundle b = new Bundle();
            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), poiToOpen.title, poiToOpen.player_type, poiToOpen.tour_idx, poiToOpen.idx));
            startActivitySmartGuide(BackNavBarActivity.class, b);
        } else if (url.contains("player://launch_transcript")) {
            Bundle b = new Bundle();
            b.putSerializable(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, restrictedTourPOI.long_text);
            b.putSerializable(InitConfig.INTENT_EXTRA_TITLE, restrictedTourPOI.title);
            startActivitySmartGuide(LongTextActivity.class, b);
        } else if (url.contains("player://launch_video")) {
            Bundle b = new Bundle();
            // Plays the POI's main video by its filename; the video section is only displayed when
            // mainVideo is set, see %display_video% above.
            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename));
            startActivitySmartGuide(BackNavBarActivity.class, b);
        } else if(url.contains("poi://")){
            try {
                int poiIdx = Integer.parseInt(url.split("poi://")[1]);
                POI currentPOI = appContent.getPOI(poiIdx);
                Bundle b = new Bundle();
                // The target POI opens within the current tour, whatever tour it belongs to.
                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), currentPOI.title, currentPOI.player_type, restrictedTourPOI.tour_idx, currentPOI.idx));
                startActivitySmartGuide(BackNavBarActivity.class, b);
            }
            catch(NumberFormatException e)
            {
                Log.e(TAG,"parse exception : wrong format exception : "+url);
            }
        }
        else if (url.contains("youtube") || url.contains("embed") || url.contains("dailymotion")) {
            // Video host links are handed to the system with ACTION_VIEW, letting another app or
            // the browser open them; the embed check matches that word anywhere in the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            Bundle b = new Bundle();
            String title = viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null ? (String) viewController.getDescription(resourceString(R.string.default_title)) : "";
            // Any other URL opens in an in-app web view screen with the same title rule as the mp4
            // case.
            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), url, title, false));
            startActivitySmartGuide(BackNavBarActivity.class, b);
        }
    }

    // *********************************************************************************************
    // OVERRIDE ACTIVITY
    // *********************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is undone by asking the activity for portrait, keeping the page in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
