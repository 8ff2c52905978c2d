/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.maps.UiSettings): renders no map.
 * Holds whether the logo and the attribution would be shown.
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    boolean logoEnabled = true;
    boolean attributionEnabled = true;

    UiSettings() {
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }
}
