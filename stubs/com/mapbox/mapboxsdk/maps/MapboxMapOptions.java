/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.maps.MapboxMapOptions): renders no
 * map. Map options as a Parcelable; the app only reads them from its arguments and sets none.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Parcel;
import android.os.Parcelable;

public class MapboxMapOptions implements Parcelable {

    public static final Parcelable.Creator<MapboxMapOptions> CREATOR = new Parcelable.Creator<MapboxMapOptions>() {
        @Override
        public MapboxMapOptions createFromParcel(Parcel in) {
            return new MapboxMapOptions();
        }

        @Override
        public MapboxMapOptions[] newArray(int size) {
            return new MapboxMapOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
