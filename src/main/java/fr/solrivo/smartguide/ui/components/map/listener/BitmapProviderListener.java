package fr.solrivo.smartguide.ui.components.map.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives SMAMapView its images (tiles, disclosure icon) by file name.
 */
public interface BitmapProviderListener {

    Drawable getDrawable(String name, Context context);
}
