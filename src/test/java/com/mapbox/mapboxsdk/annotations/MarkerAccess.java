package com.mapbox.mapboxsdk.annotations;

/** Test helper: the info-window text of a stand-in marker. */
public final class MarkerAccess
{
    public static String snippet(Marker marker)
    {
        return marker.snippet;
    }
}
