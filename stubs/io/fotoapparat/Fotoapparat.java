/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.Fotoapparat), on android.hardware.Camera: opens the
 * camera of the chosen lens, sets the photo size, focus and flash modes the selectors pick among
 * the camera's supported values, previews into the renderer, and captures a JPEG decoded to a
 * Bitmap. Runs on the main thread; a lens the device doesn't have opens nothing.
 */
package io.fotoapparat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

public class Fotoapparat {

    private final Context context;
    private final CameraRenderer renderer;
    private final ScaleType scaleType;
    private final SelectorFunction<Camera.Size> photoSize;
    private final SelectorFunction<LensPosition> lensPosition;
    private final SelectorFunction<String> focusMode;
    private final SelectorFunction<String> flashMode;

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    Fotoapparat(FotoapparatBuilder builder) {
        context = builder.context;
        renderer = builder.renderer;
        scaleType = builder.scaleType;
        photoSize = builder.photoSize;
        lensPosition = builder.lensPosition;
        focusMode = builder.focusMode;
        flashMode = builder.flashMode;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    public void start() {
        int cameraId = chooseCamera();
        if (cameraId < 0) {
            return;
        }
        Camera.getCameraInfo(cameraId, cameraInfo);
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size picture = select(photoSize, parameters.getSupportedPictureSizes());
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
            Camera.Size preview = previewSizeLike(picture, parameters.getSupportedPreviewSizes());
            if (preview != null) {
                parameters.setPreviewSize(preview.width, preview.height);
            }
        }
        String focus = select(focusMode, parameters.getSupportedFocusModes());
        if (focus != null) {
            parameters.setFocusMode(focus);
        }
        String flash = select(flashMode, parameters.getSupportedFlashModes());
        if (flash != null) {
            parameters.setFlashMode(flash);
        }
        camera.setParameters(parameters);

        int displayOrientation = displayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        if (displayOrientation % 180 == 0) {
            renderer.attachCamera(camera, preview.width, preview.height, scaleType);
        } else {
            renderer.attachCamera(camera, preview.height, preview.width, scaleType);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        renderer.detachCamera();
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Applies to the running camera only. */
    public void updateParameters(UpdateRequest request) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String flash = select(request.flashMode, parameters.getSupportedFlashModes());
        if (flash != null) {
            parameters.setFlashMode(flash);
            camera.setParameters(parameters);
        }
    }

    /** The capture stops the preview; it starts again once the JPEG is there. */
    public PhotoResult takePicture() {
        final PendingResult<BitmapPhoto> result = new PendingResult<>();
        if (camera != null) {
            final int rotationDegrees = (360 - jpegRotation()) % 360;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    taken.startPreview();
                    result.setResult(new BitmapPhoto(BitmapFactory.decodeByteArray(data, 0, data.length), rotationDegrees));
                }
            });
        }
        return new PhotoResult(result);
    }

    /** Id of the first camera whose lens position the selector picks, or -1. */
    private int chooseCamera() {
        List<LensPosition> positions = new ArrayList<>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            positions.add(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? LensPosition.FRONT : LensPosition.BACK);
        }
        LensPosition chosen = lensPosition.select(positions);
        return chosen == null ? -1 : positions.indexOf(chosen);
    }

    /** A camera that has no value of a kind (e.g. no flash) reports null. */
    private static <T> T select(SelectorFunction<T> selector, List<T> supported) {
        return supported == null ? null : selector.select(supported);
    }

    /** The biggest preview size with the picture's proportions, so the preview shows what is taken. */
    private static Camera.Size previewSizeLike(Camera.Size picture, List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if ((long) size.width * picture.height == (long) size.height * picture.width
                    && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    private int displayRotationDegrees() {
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Clockwise turn that shows the preview upright; the front preview is mirrored. */
    private int displayOrientation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + displayRotationDegrees()) % 360) % 360;
        }
        return (cameraInfo.orientation - displayRotationDegrees() + 360) % 360;
    }

    /** Clockwise turn that sets the JPEG upright. */
    private int jpegRotation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + displayRotationDegrees()) % 360;
        }
        return (cameraInfo.orientation - displayRotationDegrees() + 360) % 360;
    }
}
