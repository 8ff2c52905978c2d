/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.result), on android.hardware.Camera: the result of
 * Fotoapparat.takePicture.
 */
package io.fotoapparat.result;

import io.fotoapparat.photo.BitmapPhoto;

public class PhotoResult {

    private final PendingResult<BitmapPhoto> bitmapPhoto;

    public PhotoResult(PendingResult<BitmapPhoto> bitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto;
    }

    public PendingResult<BitmapPhoto> toBitmap() {
        return bitmapPhoto;
    }
}
