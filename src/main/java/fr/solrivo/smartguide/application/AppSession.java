/*
 * Builds one guide session from parsed configuration. On construction it resolves each POI's media
 * roles against the content, starts beacon ranging when a beacon region is configured, and
 * overrides the default design colors and fonts from the style description found for this class.
 * Ranging results are matched against the region's beacons by minor and may hide the POIs of
 * undetected beacons. Each result is then dispatched to the registered BeaconMapListeners as
 * either one detection or a no-detection notice.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.beacon.BeaconMapListener;
import fr.solrivo.smartguide.data.beacon.BeaconRegion;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manage objects and content related to an application.
 * Every session has its own index, Context, asset manager, content, beacon region, etc.
 */
public class AppSession
{
    private String TAG = "AppSession";
    public AppStructure appStructure;
    public AppDescription appDescription;
    public AppContent appContent;
    public BeaconRegion beaconRegion;
    public Context context;
    public SMAAssetManager assetManager;
    /**
     * Listeners are called on a snapshot copy of this list, so a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException.
     */
    private  List<BeaconMapListener> beaconMapListenerList = new ArrayList<>();
    /**
     * Index that MainApp.getSession matches; sessions are told apart only by this value.
     */
    public int idx;

    /** Default values when app is not configured **/
    public String COLOR_STATUS_BAR = "#CCCCCC";
    public String BACKGROUND_NAVBAR = "#FFFFFF";
    public String COLOR_TITLE = "#FFFFFF";
    public String COLOR_TINT_SELECTED = "#FFFFFF";
    public String COLOR_TINT_ICON = "#FFFFFF";
    public String FONT_TITLE = "";
    public String COLOR_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_BACKGROUND_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_DIVIDER_DROP_DOWN = "#555555";
    public String COLOR_DROP_DOWN_VALIDATE = "#555555";
    public String COLOR_SPINNER_ON_OFF = "#555555";
    /**
     * The only default written in eight-digit #AARRGGBB form, so the dialog background carries its
     * own alpha.
     */
    public String BACKGROUND_DIALOG_BACKGROUND = "#99FFFFFF";
    public String COLOR_DIALOG_TEXT = "#555555";
    public String COLOR_DIALOG_BUTTON_TEXT = "#789789";
    public String COLOR_DIALOG_BUTTON_TEXT_SELECTED = "#ABCABC";
    public String COLOR_DIALOG_FINISHED_PROGRESS = "#ABCABC";
    public String COLOR_DIALOG_UNFINISHED_PROGRESS = "#CCCCCC";
    public String FONT_DIALOG_TEXT = "";

    /**
     * All fields are assigned before the three init calls, which read them. Media roles are
     * resolved before scanning starts. Scanning starts here, before a caller can register a
     * listener on the returned object, so results delivered before addBeaconMapListener reach no
     * one.
     */
    AppSession(int idx, Context context, AppStructure appStructure, AppDescription appDescription,
               AppContent appContent, BeaconRegion beaconRegion, SMAAssetManager assetManager)
    {
        this.idx = idx;
        this.appStructure = appStructure;
        this.appDescription = appDescription;
        this.appContent = appContent;
        this.beaconRegion = beaconRegion;
        this.context = context;
        this.assetManager = assetManager;

        this.dispatchContent();
        this.initBeacon();
        this.initDesign();
    }

    /** Set POI's medias in the corresponding medias_roles
     */
    private void dispatchContent()
    {
        // Without content there are no POIs to walk, so every media role stays unresolved and the
        // session still builds.
        if (appContent == null)
        {
            return;
        }
        for (POI poi : appContent.pois)
        {
            for (Media.MediaRole role : poi.medias_roles)
            {
                // Each role's media_idx is looked up through appContent.getMedia; for example, a
                // role with media_idx 3 gets whatever getMedia(3) returns.
                role.media = appContent.getMedia(role.media_idx);
            }
        }
    }

    private void initBeacon()
    {
        // With no beacon region no BeaconManager is created, so this session's listeners never
        // receive any beacon callback.
        if (beaconRegion != null)
        {
            this.scanBeaconRegion();
        } else
        {
            Log.d(TAG, "Scan beacon disabled for this session");
        }
    }



    /**
     * Ranges the nearby beacons of this region's major on a new BeaconManager and maps the first
     * detected one to this region's beacons by minor.
     */
    private void scanBeaconRegion() {
        // Beacons are only scanned on API 18 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return;
        }

        // A new manager on the application context is created per call and kept in no field, so
        // nothing in this class stops ranging or disconnects it.
        BeaconManager beaconManager = new BeaconManager(context.getApplicationContext());
        // Sets a one-second background scan period with no wait between scans.
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
        // Runs once per ranging result; an empty result sends noBeaconDetected to every listener.
        beaconManager.setRangingListener((Region region, final List<Beacon> beacons) -> {
            if (!beacons.isEmpty())
            {
                // Only the first beacon of each ranging result is used. The ranged region keeps
                // to this region's major, so it is matched by minor.
                final Beacon firstBeacon = beacons.get(0);
                    // beaconRegion is a public field read again on each result, so reassigning it
                    // changes which beacons later results are matched against, though the ranged
                    // region stays the one built below.
                    if (beaconRegion != null)
                    {
                        boolean detected = false;
                        for (fr.solrivo.smartguide.data.beacon.Beacon beacon : beaconRegion.beacons)
                        {
                            // With hide_poi_not_detected set, POIs of every region beacon are
                            // hidden but the match's own POIs, which are shown.
                            if (beaconRegion.hide_poi_not_detected)
                            {
                                for (POI p : beacon.getPOIs(appContent))
                                {
                                    // Example: region beacons with minors 1, 2 and 3 and a first
                                    // ranged minor of 2 hide the POIs of beacons 1 and 3 and show
                                    // those of beacon 2. A POI listed under several beacons keeps
                                    // the value set by the last of them in list order. When
                                    // hide_poi_not_detected is false, isHidden is left untouched.
                                    p.isHidden = beacon.minor != firstBeacon.getMinor();
                                }
                            }
                            if (!detected && beacon.minor == firstBeacon.getMinor() && beaconMapListenerList != null)
                            {
                                // dispatch beacon to listeners
                                for (BeaconMapListener listener : new ArrayList<>(beaconMapListenerList)) {
                                    listener.onBeaconDetected(beacon, beaconRegion.major);
                                }
                                // Only the first region beacon with the same minor is dispatched.
                                // Listeners then get one onBeaconDetected for this result and no
                                // noBeaconDetected.
                                detected = true;
                            }
                        }
                        // no beacon of the region matched: alert to listeners
                        if (!detected && beaconMapListenerList != null) {
                            // This is the same notice as for an empty ranging result, so listeners
                            // cannot tell an empty result from one whose first beacon has a minor
                            // unknown to the region.
                            for (BeaconMapListener listener : new ArrayList<>(beaconMapListenerList)) {
                                listener.noBeaconDetected();
                            }
                        }
                    }
            } else {
                if (beaconMapListenerList != null) {
                    for (BeaconMapListener listener : new ArrayList<>(beaconMapListenerList)) {
                        listener.noBeaconDetected();
                    }
                }
            }
        });
        // Null UUID and minor range every beacon of this region's major (all beacons when it has
        // none). Matching the minor happens in the ranging listener above.
        final Region beaconRegionEstimote = new Region("regionId", null, beaconRegion.major, null);
        // Ranging starts only once the manager is connected, inside the connect callback; the
        // region object is built beforehand and captured by the lambda.
        beaconManager.connect(() -> beaconManager.startRanging(beaconRegionEstimote));
    }

    public void addBeaconMapListener(BeaconMapListener listener)
    {
        // ArrayList keeps duplicates, so a listener added twice is called twice per result. A
        // listener receives only results delivered after it is added.
        beaconMapListenerList.add(listener);
    }

    public void removeBeaconMapListener(BeaconMapListener listener)
    {
        // Drops only the first occurrence of a listener that was added more than once.
        beaconMapListenerList.remove(listener);
    }

    /**
     * Public, so it can be run again. Each key present in the style description overwrites its
     * field, while an absent key leaves the field at its default or at the value of an earlier
     * run. With no app structure every default stays.
     */
    public void initDesign()
    {
        if (appStructure == null)
        {
            return;
        }

        // Uses the runtime class, so a subclass is styled under its own name. The simple name is
        // tried first and the fully qualified name second, e.g. "AppSession" and then
        // "fr.solrivo.smartguide.application.AppSession".
        ClassStyleDescription styleDescription = appStructure.getClassStyleDescription(this.getClass().getSimpleName());

        if (styleDescription == null)
        {
            styleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        if (styleDescription != null)
        {
            // Each key comes from a string resource, and its value is fetched twice: once for the
            // null test and once to assign. The value is cast to String, so a non-string value
            // throws ClassCastException. The keys are independent, so their order here does not
            // matter.
            if (styleDescription.getDescription(resourceString(R.string.app_color_status_bar)) != null)
            {
                COLOR_STATUS_BAR = (String) styleDescription.getDescription(resourceString(R.string.app_color_status_bar));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_bkg_nav_bar)) != null)
            {
                BACKGROUND_NAVBAR = (String) styleDescription.getDescription(resourceString(R.string.app_bkg_nav_bar));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_color_title)) != null)
            {
                COLOR_TITLE = (String) styleDescription.getDescription(resourceString(R.string.app_color_title));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_font_title)) != null)
            {
                FONT_TITLE = (String) styleDescription.getDescription(resourceString(R.string.app_font_title));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_color_tint_selected_nav_bar_button)) != null)
            {
                COLOR_TINT_SELECTED = (String) styleDescription.getDescription(resourceString(R.string.app_color_tint_selected_nav_bar_button));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_color_tint_main_icon)) != null)
            {
                COLOR_TINT_ICON = (String) styleDescription.getDescription(resourceString(R.string.app_color_tint_main_icon));
            }

            if (styleDescription.getDescription(resourceString(R.string.app_color_bkg_dialog)) != null)
            {
                BACKGROUND_DIALOG_BACKGROUND = (String) styleDescription.getDescription(resourceString(R.string.app_color_bkg_dialog));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_dialog_text)) != null)
            {
                COLOR_DIALOG_TEXT = (String) styleDescription.getDescription(resourceString(R.string.app_color_dialog_text));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_dialog_btn_text)) != null)
            {
                COLOR_DIALOG_BUTTON_TEXT = (String) styleDescription.getDescription(resourceString(R.string.app_color_dialog_btn_text));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_dialog_btn_text_selected)) != null)
            {
                COLOR_DIALOG_BUTTON_TEXT_SELECTED = (String) styleDescription.getDescription(resourceString(R.string.app_color_dialog_btn_text_selected));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_font_dialog_text)) != null)
            {
                FONT_DIALOG_TEXT = (String) styleDescription.getDescription(resourceString(R.string.app_font_dialog_text));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_dialog_finished_progress)) != null)
            {
                COLOR_DIALOG_FINISHED_PROGRESS = (String) styleDescription.getDescription(resourceString(R.string.app_color_dialog_finished_progress));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_dialog_unfinished_progress)) != null)
            {
                COLOR_DIALOG_UNFINISHED_PROGRESS = (String) styleDescription.getDescription(resourceString(R.string.app_color_dialog_unfinished_progress));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_background_drop_down_title)) != null)
            {
                COLOR_BACKGROUND_DROP_DOWN_TITLE = (String) styleDescription.getDescription(resourceString(R.string.app_color_background_drop_down_title));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_drop_down_title)) != null)
            {
                COLOR_DROP_DOWN_TITLE = (String) styleDescription.getDescription(resourceString(R.string.app_color_drop_down_title));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_divider_drop_down)) != null)
            {
                COLOR_DIVIDER_DROP_DOWN = (String) styleDescription.getDescription(resourceString(R.string.app_color_divider_drop_down));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_drop_down_validate)) != null)
            {
                COLOR_DROP_DOWN_VALIDATE = (String) styleDescription.getDescription(resourceString(R.string.app_color_drop_down_validate));
            }
            if (styleDescription.getDescription(resourceString(R.string.app_color_spinner_on_off)) != null)
            {
                COLOR_SPINNER_ON_OFF = (String) styleDescription.getDescription(resourceString(R.string.app_color_spinner_on_off));
            }
        }
    }

    protected String resourceString(int idstring)
    {
        // getResourceTypeName throws Resources.NotFoundException for an id the resources do not
        // hold. An existing id of another type, such as a color, yields null instead of a string.
        if (context.getResources().getResourceTypeName(idstring).equals("string"))
        {
            return context.getResources().getString(idstring);
        }
        else
        {
            return null;
        }
    }
}
