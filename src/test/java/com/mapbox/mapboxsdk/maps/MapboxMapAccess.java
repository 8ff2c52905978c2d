/*
 * Reads package-private fields of MapboxMap from inside its package, so tests can check markers,
 * the selected marker and the camera, and can fire the info-window click listener.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what the stand-in's map holds. */
public final class MapboxMapAccess
{
    public static MapboxMap map(MapView view)
    {
        final MapboxMap[] map = new MapboxMap[1];
        view.getMapAsync(mapboxMap -> map[0] = mapboxMap);
        // getMapAsync answers through the main Looper. Idling the Looper runs the callback; map[0]
        // stays null if no callback came.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    public static List<Marker> markers(MapboxMap map)
    {
        return map.markers;
    }

    public static Marker selectedMarker(MapboxMap map)
    {
        return map.selectedMarker;
    }

    public static CameraPosition camera(MapboxMap map)
    {
        return map.cameraPosition;
    }

    public static void clickInfoWindow(MapboxMap map, Marker marker)
    {
        // Calls the registered listener directly, so a listener must have been set first.
        map.onInfoWindowClickListener.onInfoWindowClick(marker);
    }
}
