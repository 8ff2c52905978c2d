/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.maps.MapboxMap): renders no map. Holds
 * the camera position, the UI settings, the style URL, the markers, the selected marker and the
 * info-window listener.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnStyleLoadedListener {
        void onStyleLoaded(String style);
    }

    private final UiSettings uiSettings = new UiSettings();

    CameraPosition cameraPosition;
    String styleUrl;
    final List<Marker> markers = new ArrayList<>();
    Marker selectedMarker;
    OnInfoWindowClickListener onInfoWindowClickListener;

    MapboxMap() {
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /** Nothing is drawn, so the camera is at the end position at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the URL; the listener hears from the main thread that the style is loaded. */
    public void setStyleUrl(final String url, final OnStyleLoadedListener listener) {
        styleUrl = url;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStyleLoaded(url);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void selectMarker(Marker marker) {
        selectedMarker = marker;
    }
}
