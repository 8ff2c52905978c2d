/*
 * Turns a bare activity or fragment class name into its fully qualified name under the
 * fr.solrivo.smartguide package. A lazily created singleton holds the simple names of the known
 * classes. getAction accepts a name only if it matches one of them exactly. It then picks the
 * package prefix from whether the name contains Activity or Fragment, and for some names from a
 * fixed list. A name that already contains the package prefix is returned unchanged, and an
 * unknown name gives null.
 */
package fr.solrivo.smartguide.utils;

import android.support.annotation.NonNull;

import fr.solrivo.smartguide.ui.activity.BurgerActivity;
import fr.solrivo.smartguide.ui.activity.ListActivity;
import fr.solrivo.smartguide.ui.activity.PagerTabActivity;
import fr.solrivo.smartguide.ui.activity.SplashActivity;
import fr.solrivo.smartguide.ui.activity.TabActivity;
import fr.solrivo.smartguide.ui.activity.TwoStepsPackageActivity;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.activity.minor.NavbarActivity;
import fr.solrivo.smartguide.ui.activity.minor.POIPagerActivity;
import fr.solrivo.smartguide.ui.fragment.GameWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.KeypadPOIFragment;
import fr.solrivo.smartguide.ui.fragment.ListPOIFragment;
import fr.solrivo.smartguide.ui.fragment.ListPOISearchFragment;
import fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment;
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.MapGPSFragment;
import fr.solrivo.smartguide.ui.fragment.MapboxFragment;
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment;
import fr.solrivo.smartguide.ui.fragment.POICarouselFragment;
import fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment;
import fr.solrivo.smartguide.ui.fragment.POIFullScreenFragment;
import fr.solrivo.smartguide.ui.fragment.POILongTextFragment;
import fr.solrivo.smartguide.ui.fragment.POIShortTextFragment;
import fr.solrivo.smartguide.ui.fragment.POIWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.SelfieFragment;
import fr.solrivo.smartguide.ui.fragment.VideoFragment;
import fr.solrivo.smartguide.ui.fragment.WebViewFragment;
import fr.solrivo.smartguide.ui.fragment.EvvivoFragment;
import fr.solrivo.smartguide.ui.fragment.container.FlipFragment;
import fr.solrivo.smartguide.ui.fragment.container.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class ActionFinder {

    /**
     * Simple names of the classes getAction can resolve; filled once in the constructor and only
     * read afterwards.
     */
    private final List<String> classes = new ArrayList<>();

    private static ActionFinder instance = null;

    /**
     * Adding a class here is not enough on its own: its real package must also match the prefix
     * getAction chooses for that name.
     */
    private ActionFinder() {
        // add class names here
        classes.add(GameWebViewFragment.class.getSimpleName());
        classes.add(KeypadPOIFragment.class.getSimpleName());
        classes.add(ListPOIFragment.class.getSimpleName());
        classes.add(ListPOISearchFragment.class.getSimpleName());
        classes.add(ListRelatedPOIFragment.class.getSimpleName());
        classes.add(MapBeaconFragment.class.getSimpleName());
        classes.add(MapboxFragment.class.getSimpleName());
        classes.add(MapFragment.class.getSimpleName());
        classes.add(MapGPSFragment.class.getSimpleName());
        classes.add(MediaImageFragment.class.getSimpleName());
        classes.add(POICarouselFragment.class.getSimpleName());
        classes.add(POIFatherSonsFragment.class.getSimpleName());
        classes.add(POIFullScreenFragment.class.getSimpleName());
        classes.add(POILongTextFragment.class.getSimpleName());
        classes.add(POIFullScreenFragment.class.getSimpleName());
        classes.add(POIShortTextFragment.class.getSimpleName());
        classes.add(POIWebViewFragment.class.getSimpleName());
        classes.add(POIWebViewFragment.class.getSimpleName());
        classes.add(SelfieFragment.class.getSimpleName());
        classes.add(VideoFragment.class.getSimpleName());
        classes.add(WebViewFragment.class.getSimpleName());
        classes.add(EvvivoFragment.class.getSimpleName());
        classes.add(TabFragment.class.getSimpleName());
        classes.add(FlipFragment.class.getSimpleName());
        classes.add(BurgerActivity.class.getSimpleName());
        classes.add(ListActivity.class.getSimpleName());
        classes.add(PagerTabActivity.class.getSimpleName());
        classes.add(SplashActivity.class.getSimpleName());
        classes.add(TabActivity.class.getSimpleName());
        classes.add(TwoStepsPackageActivity.class.getSimpleName());
        classes.add(BackNavBarActivity.class.getSimpleName());
        classes.add(GameWebViewActivity.class.getSimpleName());
        classes.add(IntroductionActivity.class.getSimpleName());
        classes.add(LongTextActivity.class.getSimpleName());
        classes.add(MediaPagerActivity.class.getSimpleName());
        classes.add(NavbarActivity.class.getSimpleName());
        classes.add(POIPagerActivity.class.getSimpleName());
        classes.add(BaseActivity.class.getSimpleName());
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ActionFinder getInstance(){
        if(instance == null)
            instance = new ActionFinder();
        return instance;
    }

    /**
     * Expects a simple class name such as ListActivity, or a name that is already qualified.
     */
    public String getAction(@NonNull String className){
        // Any string containing the package prefix passes through without being checked against
        // the list, so qualified names of unlisted classes still come back as given.
        if(className.contains("fr.solrivo.smartguide"))
            return className;

        // Names are compared exactly and case-sensitively, so "listactivity" or
        // "ListActivity.class" falls through to null.
        for(String classToSearch : classes){
            if(className.equals(classToSearch)) {
                // Activity is tested before Fragment, so a listed name containing both would
                // resolve as an activity.
                if(className.contains("Activity")) {
                    // BaseActivity is the only name that resolves to the base subpackage.
                    if(className.equals("BaseActivity"))
                        return "fr.solrivo.smartguide.ui.activity.base." + classToSearch;
                    else if(
                            className.equals("BackNavBarActivity") ||
                            className.equals("GameWebViewActivity") ||
                            className.equals("IntroductionActivity") ||
                            className.equals("LongTextActivity") ||
                            className.equals("MediaPagerActivity") ||
                            className.equals("NavbarActivity") ||
                            className.equals("POIPagerActivity")
                    ) {
                        // For example, "NavbarActivity" becomes
                        // "fr.solrivo.smartguide.ui.activity.minor.NavbarActivity".
                        return "fr.solrivo.smartguide.ui.activity.minor." + classToSearch;
                    } else {
                        // All other listed activities land here; for example, "SplashActivity"
                        // becomes "fr.solrivo.smartguide.ui.activity.SplashActivity".
                        return "fr.solrivo.smartguide.ui.activity." + classToSearch;
                    }
                } else if (className.contains("Fragment")) {
                    // Only these two resolve to the container subpackage; any other listed
                    // fragment, such as "MapFragment", becomes
                    // "fr.solrivo.smartguide.ui.fragment.MapFragment".
                    if(
                            className.equals("TabFragment") ||
                            className.equals("FlipFragment")
                        )
                        return "fr.solrivo.smartguide.ui.fragment.container." + classToSearch;
                    else
                        return "fr.solrivo.smartguide.ui.fragment." + classToSearch;
                }
            }
        }
        // Reached for any name not in the list, and for a listed name containing neither Activity
        // nor Fragment.
        return null;
    }
}
