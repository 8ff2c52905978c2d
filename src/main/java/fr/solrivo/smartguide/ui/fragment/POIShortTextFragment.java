/*
 * Shows a POI's short-text layout: the layout is inflated into the inherited view field, then
 * styled and filled by the base class's initDesign, given the full class name, and
 * initContentViews. Orientation is locked back to portrait whenever a landscape configuration
 * arrives.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;

public class POIShortTextFragment extends POIBaseFragment {

    private final String CURRENT_TIME = "currentTime";
    private final String TOTAL_TIME = "totalTime";
    // *********************************************************************************************
    // ACCESSOR
    // *********************************************************************************************

    public static POIShortTextFragment newInstance() {
        return new POIShortTextFragment();
    }

    // *********************************************************************************************
    // OVERRIDE FRAGMENT
    // *********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_poi_short_text, container, false);
        initDesign(getClass().getName());
        initContentViews();
        return view;
    }

    // *********************************************************************************************
    // OVERRIDE ACTIVITY
    // *********************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape is undone by requesting portrait from the host activity, which then
            // rotates back; any other orientation is left alone once the superclass has handled
            // the change.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
