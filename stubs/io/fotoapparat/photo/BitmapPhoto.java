/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.photo.BitmapPhoto), on android.hardware.Camera: a
 * picture decoded from the camera's JPEG, and how many degrees clockwise its content is turned
 * from upright (rotating it by -rotationDegrees sets it straight).
 */
package io.fotoapparat.photo;

import android.graphics.Bitmap;

public class BitmapPhoto {

    public final Bitmap bitmap;
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
