/*
 * Stand-in for the AR SDK engine's camera helpers (the native engine isn't rebuilt here): the
 * Camera2 look-ups and field-of-view sums that the SDK's Java camera classes call.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Size;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraUtils {

    /**
     * The biggest or the smallest preview size of the camera at the position; AUTO, the only
     * resolution, leaves the choice to selectBiggest.
     *
     * @return null if there is no camera at the position or it can't be read
     */
    public static CameraSize getCameraSize(Context context, CameraSettings.CameraResolution cameraResolution, CameraSettings.CameraPosition cameraPosition, boolean selectBiggest) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = getCameraId(cameraManager, cameraPosition);
            if (cameraId == null) {
                return null;
            }
            Size[] sizes = cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(SurfaceTexture.class);
            Size chosen = sizes[0];
            for (Size size : sizes) {
                long area = (long) size.getWidth() * size.getHeight();
                long chosenArea = (long) chosen.getWidth() * chosen.getHeight();
                if (selectBiggest ? area > chosenArea : area < chosenArea) {
                    chosen = size;
                }
            }
            return new CameraSize(chosen.getWidth(), chosen.getHeight());
        } catch (CameraAccessException e) {
            return null;
        }
    }

    /**
     * @return the angle in degrees that a sensor side of that size sees through the focal length
     */
    public static float toFieldOfView(float sensorSize, float focalLength) {
        return (float) Math.toDegrees(2 * Math.atan(sensorSize / (2 * focalLength)));
    }

    /**
     * Narrows the sensor's field of view (degrees) to the share the frames use (sensorScale) and by
     * the zoom (zoomPercent, 100 = none). The frames are taken to keep the sensor's aspect, so
     * their size changes nothing here.
     *
     * @return the horizontal and vertical field of view in degrees
     */
    public static float[] getFieldOfView(float fieldOfViewX, float fieldOfViewY, float zoomPercent, float sensorScale, CameraSize cameraSize) {
        float scale = sensorScale * 100f / zoomPercent;
        return new float[]{narrow(fieldOfViewX, scale), narrow(fieldOfViewY, scale)};
    }

    private static float narrow(float fieldOfView, float scale) {
        return (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(fieldOfView) / 2) * scale));
    }

    /**
     * @return the id of the first camera facing as the position, null if there is none
     */
    public static String getCameraId(CameraManager cameraManager, CameraSettings.CameraPosition cameraPosition) throws CameraAccessException {
        int facing = cameraPosition == CameraSettings.CameraPosition.FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String cameraId : cameraManager.getCameraIdList()) {
            Integer lensFacing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == facing) {
                return cameraId;
            }
        }
        return null;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean supportsCapability(int capability, CameraCharacteristics cameraCharacteristics) {
        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int available : capabilities) {
                if (available == capability) {
                    return true;
                }
            }
        }
        return false;
    }
}
