/*
 * Applies camera settings to a legacy android.hardware.Camera that each call receives and none
 * keeps. Setters read the camera's Parameters, change one setting if the camera supports it and
 * write them back; getters read the current Parameters. A null camera makes setters do nothing and
 * getters return a default. Only a position and a next position are stored, and no method here
 * acts on them.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

class DeviceCameraControl {

    private static final String TAG = "DeviceCameraControl";

    private CameraSettings.CameraPosition position;
    /**
     * Stored and returned only.
     */
    private CameraSettings.CameraPosition nextPosition;

    DeviceCameraControl(CameraSettings.CameraPosition cameraPosition) {
        this.position = cameraPosition;
    }

    /**
     * Picks the supported ratio closest by factor, not by difference: each ratio, in hundredths,
     * scores max(ratio/request, request/ratio), never below 1. For 2.0 and ratios 100, 150, 200,
     * 250 the scores are 2, 1.33, 1 and 1.25, so index 2 is chosen. Index 0 stays when no score
     * beats the requested zoom, as for any request under 1 since ratios start at 100.
     */
    void setZoom(Camera camera, float zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                //  Default zoom level, if no zoom levels match closely enough
                int bestZoomIndex = 0;
                float bestZoomDiff = zoom;

                //  Find our desired zoom level in the supported zoom ratios
                List<Integer> zoomRatios = parameters.getZoomRatios();
                for (int i = 0; i < zoomRatios.size(); i++) {
                    float ratio = Math.max(((float) zoomRatios.get(i)) / zoom / 100.0f,
                            (zoom * 100.0f) / (float) zoomRatios.get(i));
                    if (ratio < bestZoomDiff) {
                        bestZoomDiff = ratio;
                        bestZoomIndex = i;
                    }
                }

                // The chosen index, not the ratio, is what Parameters takes.
                parameters.setZoom(bestZoomIndex);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Any value other than ONCE, CONTINUOUS or OFF, null included, gets ONCE's auto mode but
     * without the single scan. If the camera lacks the mapped mode, nothing changes.
     */
    void setFocusMode(Camera camera, CameraSettings.CameraFocusMode focusMode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            String focusModeCamera;
            if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
                focusModeCamera = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                focusModeCamera = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (focusMode == CameraSettings.CameraFocusMode.OFF) {
                focusModeCamera = Camera.Parameters.FOCUS_MODE_FIXED;
            } else {
                focusModeCamera = Camera.Parameters.FOCUS_MODE_AUTO;
            }

            if (!parameters.getSupportedFocusModes().contains(focusModeCamera)) {
                Log.w(TAG, "Could not set focus mode");
                return;
            }

            try {
                parameters.setFocusMode(focusModeCamera);
                if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
                    // Focus areas are cleared only on cameras that accept some, then one scan
                    // starts; its callback logs the same message whether focus succeeded or not.
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(null);
                    }

                    camera.setParameters(parameters);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Log.i(TAG, "Autofocus Ok");
                        }
                    });
                } else {
                    // Other modes also cancel a scan that may still be running.
                    camera.setParameters(parameters);
                    camera.cancelAutoFocus();
                }

            } catch (Exception e) {
                Log.w(TAG, "Could not set focus mode", e);
            }
        }
    }

    /**
     * Only torch or off is set, and only on cameras that report a current flash mode and list
     * torch; otherwise the call is ignored.
     */
    void setFlashEnabled(Camera camera, boolean flashEnabled) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                //  Set the new flash mode
                parameters.setFlashMode(flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * True only in torch mode; other flash modes such as on or auto read as off.
     */
    boolean isFlashOn(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null) {
                return parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
        return false;
    }

    void setPosition(CameraSettings.CameraPosition cameraPosition) {
        position = cameraPosition;
    }

    CameraSettings.CameraPosition getPosition() {
        return position;
    }

    void setNextPosition(CameraSettings.CameraPosition nextPosition) {
        this.nextPosition = nextPosition;
    }

    CameraSettings.CameraPosition getNextPosition() {
        return nextPosition;
    }

    /**
     * One entry per camera in index order, so two back cameras give BACK twice, and other facings
     * are skipped. It queries the system and ignores the stored position.
     */
    String[] getAvailablePositions() {
        List<String> availablePositions = new ArrayList<>(2);

        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                availablePositions.add(CameraSettings.CameraPosition.BACK.name());
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                availablePositions.add(CameraSettings.CameraPosition.FRONT.name());
        }
        return availablePositions.toArray(new String[availablePositions.size()]);
    }

    float getZoom(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                float currentZoom = parameters.getZoomRatios().get(parameters.getZoom());
                // A ratio of 250 gives 2.5. Without a camera or zoom support, 1 is returned.
                return currentZoom / 100;
            }
        }
        return 1f;
    }

    float getMaxZoom(Camera camera) {
        // Never below 1, even when no camera is given or it has no zoom.
        float maxZoom = 1;
        if (camera != null && camera.getParameters().isZoomSupported()) {
            for (Integer zoom : camera.getParameters().getZoomRatios()) {
                if (zoom / 100f > maxZoom) {
                    maxZoom = zoom / 100f;
                }
            }
        }
        return maxZoom;
    }

    /**
     * Reverses setFocusMode's mapping: any mode other than auto or fixed, such as macro or
     * infinity, reads as CONTINUOUS. Without a camera the answer is ONCE.
     */
    CameraSettings.CameraFocusMode getFocusMode(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameters.getFocusMode())) {
                return CameraSettings.CameraFocusMode.OFF;
            } else {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            }
        } else {
            return CameraSettings.CameraFocusMode.ONCE;
        }
    }

    /**
     * Names are added in the fixed order ONCE, CONTINUOUS, OFF, each only if its mapped mode is
     * supported; the array is empty without a camera.
     */
    String[] getAvailableFocusModes(Camera camera) {
        List<String> focusModes = new ArrayList<String>(2);
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusModes.add(CameraSettings.CameraFocusMode.ONCE.name());
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                focusModes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                focusModes.add(CameraSettings.CameraFocusMode.OFF.name());
            }
        }
        return focusModes.toArray(new String[focusModes.size()]);
    }

}
