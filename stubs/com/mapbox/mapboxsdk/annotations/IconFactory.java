/*
 * Stand-in for the Mapbox Android SDK (com.mapbox.mapboxsdk.annotations.IconFactory): renders no
 * map. Decodes marker images from the app's assets, from a file or from a bitmap; null when an
 * asset can't be read.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class IconFactory {

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public Icon fromAsset(String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                return new Icon(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public Icon fromPath(String absolutePath) {
        return new Icon(BitmapFactory.decodeFile(absolutePath));
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
