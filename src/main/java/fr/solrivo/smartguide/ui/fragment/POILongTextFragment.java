/*
 * Shows a POI's long-text layout with the same inflate, style and fill sequence as the other POI
 * fragments, with initDesign keyed by the full class name. The screen is held in portrait:
 * whenever the configuration reports landscape, the activity is asked to return to portrait.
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

public class POILongTextFragment extends POIBaseFragment {

    // *********************************************************************************************
    // ACCESSOR
    // *********************************************************************************************
    public static POILongTextFragment newInstance() {
        return new POILongTextFragment();
    }

    // **********************************************************************************************
    // OVERRIDE FRAGMENT
    // **********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_long_text, container, false);
        // The inherited setup reads the view field assigned just above, so the inflate must come
        // first.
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
            // Requesting portrait while in landscape makes the system rotate back, so this screen
            // never stays sideways; portrait changes need no action.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
