/*
 * Shows a POI in a fullscreen layout: onCreateView inflates the layout into the inherited view
 * field, then hands the full class name to the inherited initDesign before filling the screen with
 * initContentViews. Any change to landscape or portrait makes the host activity recreate itself
 * rather than adapt in place.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;

/**
 * Fragment that displays a fullscreen for a POI
 */
public class POIFullScreenFragment extends POIBaseFragment {

    // *********************************************************************************************
    // ACCESSOR
    // *********************************************************************************************
    public static POIFullScreenFragment newInstance() {
        return new POIFullScreenFragment();
    }

    // **********************************************************************************************
    // OVERRIDE FRAGMENT
    // **********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_fullscreen, container, false);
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
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Recreating rebuilds the activity and this fragment, so the layout is inflated again
            // for the new orientation; other configuration changes are only passed to the
            // superclass.
            getActivity().recreate();
        }
    }
}
