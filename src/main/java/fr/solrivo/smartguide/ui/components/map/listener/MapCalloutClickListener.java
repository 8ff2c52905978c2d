package fr.solrivo.smartguide.ui.components.map.listener;

import android.graphics.drawable.Drawable;

/**
 * Callouts of SMAMapView: what a tap on one does, and their default disclosure icon.
 */
public interface MapCalloutClickListener {

    void onCalloutClick(int poiIdx);

    Drawable getCalloutDisclosureDrawable();
}
