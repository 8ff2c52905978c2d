/*
 * Turns camera settings into camera2 capture requests. Each setter takes a CaptureRequest.Builder
 * from the CameraRequestBuilder, sets keys and sends a request built from it; with no builder the
 * call does nothing. Focus, flash and manual distance are read back from that builder, while zoom
 * is kept in a field. The CameraCharacteristics, null until given, decide zoom limits, manual
 * focus support and the listed focus modes.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class DeviceCameraControl2 {

    private static final String TAG = "DeviceCameraControl2";

    /**
     * Source of the builder every setter changes and the sink for the built requests.
     */
    private final CameraRequestBuilder captureRequestProvider;
    private CameraSettings.CameraPosition position;
    /**
     * The last zoom actually sent, 1 until setZoom succeeds; new characteristics do not reset it.
     */
    private float zoom = 1f;

    /**
     * Null until given; zoom, manual focus and the available focus modes depend on it.
     */
    private @Nullable CameraCharacteristics cameraCharacteristics;

    DeviceCameraControl2(CameraRequestBuilder captureRequestBuilder, CameraSettings.CameraPosition cameraPosition) {
        this.captureRequestProvider = captureRequestBuilder;
        this.position = cameraPosition;
    }

    /**
     * Without characteristics or a builder nothing is sent and the stored zoom stays as it was.
     */
    void setZoom(float zoom) {

        CaptureRequest.Builder builder = captureRequestProvider.getBuilder();

        if (cameraCharacteristics == null || builder == null) {
            return;
        }
        float maxZoom = getMaxZoom();
        // Clamped to 1..maxZoom, so the crop never leaves the active array.
        if (zoom > maxZoom) {
            zoom = maxZoom;
        } else if (zoom < 1f) {
            zoom = 1f;
        }

        Rect zoomRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (zoomRect != null) {
            // The crop is the active array divided by zoom, centred. Example: 4000x3000 active
            // array, zoom 2.5. The cropped size is 1600x1200, so the differences are 2400 and
            // 1800, and half of each gives left 1200 and top 900.
            int croppedWidth = (int) (zoomRect.width() / zoom);
            int croppedHeight = (int) (zoomRect.height() / zoom);

            int croppedWidthDifference = zoomRect.width() - croppedWidth;
            int croppedHeightDifference = zoomRect.height() - croppedHeight;

            int left = croppedWidthDifference / 2;
            int top = croppedHeightDifference / 2;

            // Rounds down to a multiple of 4: 1200 and 900 stay as they are. The example yields
            // Rect(1200, 900, 2800, 2100).
            left -= left & 0x03;
            top -= top & 0x03;

            zoomRect = new Rect(left, top, zoomRect.width() - left, zoomRect.height() - top);

            builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            captureRequestProvider.sendRequest(builder.build());

            // Stored only after the crop is sent, so with no active array size getZoom keeps its
            // previous value.
            this.zoom = zoom;
        }
    }

    /**
     * Null is accepted and returns the dependent methods to their defaults.
     */
    void setCameraCharacteristics(@Nullable CameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
    }

    /**
     * Any other value, null included, sends the builder unchanged.
     */
    void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        CaptureRequest.Builder builder = captureRequestProvider.getBuilder();
        if (builder != null) {
            // ONCE starts a single scan, while OFF leaves the trigger as it was.
            if (focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } else if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            } else if (focusMode == CameraSettings.CameraFocusMode.OFF) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            }
            captureRequestProvider.sendRequest(builder.build());
        }
    }

    void setPosition(CameraSettings.CameraPosition position) {
        this.position = position;
    }

    /**
     * Only torch or off; there is no check that the device has a flash.
     */
    void setFlashEnabled(boolean flashEnabled) {
        CaptureRequest.Builder builder = captureRequestProvider.getBuilder();
        if (builder != null) {
            builder.set(CaptureRequest.FLASH_MODE, flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            captureRequestProvider.sendRequest(builder.build());
        }
    }

    /**
     * Reads the mode requested through the builder, not one reported back by the device.
     */
    boolean isFlashOn() {
        CaptureRequest.Builder builder = captureRequestProvider.getBuilder();
        return builder != null && builder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH;
    }

    /**
     * One entry per camera id, so two back cameras give BACK twice, and external lenses are
     * skipped. An access error ends the scan, but positions found before it are still returned.
     */
    String[] getAvailablePositions(@Nullable CameraManager cameraManager) {
        List<String> availablePositions = new ArrayList<>(2);

        if (cameraManager != null) {
            try {
                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                        availablePositions.add(CameraSettings.CameraPosition.BACK.name());
                    } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                        availablePositions.add(CameraSettings.CameraPosition.FRONT.name());
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return availablePositions.toArray(new String[availablePositions.size()]);
    }

    float getZoom() {
        return this.zoom;
    }

    /**
     * Takes a fraction: 0 maps to the lens's minimum focus distance and 1 to 0, which camera2
     * treats as infinity. With a minimum of 10 diopters, 0.25 sends 7.5. A missing minimum sends 0
     * for every fraction.
     */
    void setManualFocusDistance(float fractionalFocusDistance) {
        // Out-of-range values are clamped, and NaN, failing both comparisons, becomes 1.
        if (!(fractionalFocusDistance >= 0f && fractionalFocusDistance <= 1f)) {
            if (fractionalFocusDistance < 0f) {
                fractionalFocusDistance = 0f;
            } else {
                fractionalFocusDistance = 1f;
            }
        }

        if (cameraCharacteristics != null) {
            if (!CameraUtils.supportsCapability(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR, cameraCharacteristics)) {
                Log.i(TAG, "setManualFocusDistance: This camera does not support manual focus setting.");
                return;
            }

            CaptureRequest.Builder builder = captureRequestProvider.getBuilder();

            if (builder != null) {
                Float minFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                if (minFocusDistance == null) {
                    minFocusDistance = 0f;
                }
                float manualFocusDistance = minFocusDistance * (1f - fractionalFocusDistance);

                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, manualFocusDistance);
                captureRequestProvider.sendRequest(builder.build());
            }
        } else {
            Log.e(TAG, "setManualFocusDistance: The camera is not initialized yet.");
        }
    }

    /**
     * Returns the builder's distance in diopters, not the fraction: after setting 0.25 with a
     * minimum of 10 it returns 7.5. No support, no value, no builder or no characteristics all
     * give 0.
     */
    float getManualFocusDistance() {
        if (cameraCharacteristics != null) {
            if (!CameraUtils.supportsCapability(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR, cameraCharacteristics)) {
                Log.i(TAG, "getManualFocusDistance: This camera does not support manual focus setting.");
                return 0f;
            }

            CaptureRequest.Builder builder = captureRequestProvider.getBuilder();

            if (builder != null) {
                Float manualFocusDistance = builder.get(CaptureRequest.LENS_FOCUS_DISTANCE);

                if (manualFocusDistance == null) {
                    return 0f;
                }

                return manualFocusDistance;
            }
        } else {
            Log.e(TAG, "getManualFocusDistance: The camera is not initialized yet.");
        }
        return 0f;
    }

    boolean isManualFocusAvailable() {
        if (cameraCharacteristics != null) {
            return CameraUtils.supportsCapability(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR, cameraCharacteristics);
        } else {
            Log.e(TAG, "isManualFocusAvailable: The camera is not initialized yet.");
        }
        return false;
    }

    /**
     * Reports 1 before characteristics are given; setZoom clamps requests to this value.
     */
    float getMaxZoom() {
        if (cameraCharacteristics != null) {
            return cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        } else {
            return 1f;
        }
    }

    CameraSettings.CameraPosition getPosition() {
        return position;
    }

    /**
     * Maps the builder's autofocus mode back to a setting; other modes, such as continuous
     * picture, and a missing builder give null.
     */
    @Nullable
    CameraSettings.CameraFocusMode getFocusMode() {
        CaptureRequest.Builder builder = captureRequestProvider.getBuilder();
        if (builder != null) {
            int afMode = builder.get(CaptureRequest.CONTROL_AF_MODE);
            if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            } else if (afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                return CameraSettings.CameraFocusMode.OFF;
            }
        }
        return null;
    }

    /**
     * Keeps the device's order and skips autofocus modes without a setting here; empty before
     * characteristics are given.
     */
    String[] getAvailableFocusModes() {
        List<String> focusModes = new ArrayList<String>(2);
        if (cameraCharacteristics != null) {
            int[] availableFocusModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            if (availableFocusModes != null) {
                for (int availableFocusMode : availableFocusModes) {
                    CameraSettings.CameraFocusMode focusMode;
                    if (availableFocusMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        focusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
                    } else if (availableFocusMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                        focusMode = CameraSettings.CameraFocusMode.ONCE;
                    } else if (availableFocusMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                        focusMode = CameraSettings.CameraFocusMode.OFF;
                    } else {
                        continue;
                    }
                    focusModes.add(focusMode.name());
                }
            }
        }
        return focusModes.toArray(new String[focusModes.size()]);
    }

}
