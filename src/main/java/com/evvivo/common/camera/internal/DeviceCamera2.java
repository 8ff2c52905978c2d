/*
 * Drives one camera2 device. createNativeInterface must run first, building the
 * AndroidCameraInterface and fetching the CameraManager; startCamera then opens the camera for the
 * current position on a new background thread. The device callbacks store the characteristics,
 * pass field of view, mirroring and sensor flags to the native side and start a
 * CameraPreviewSession, and onCameraOpen applies the startup focus settings and tells the
 * listener. cameraOpen, closing and a one-permit semaphore are shared by the start, stop, error
 * and callback paths, so a device that finishes opening after a stop is closed again. Zoom, focus
 * and flash go through DeviceCameraControl2.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationSensor;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class DeviceCamera2 extends CameraDevice.StateCallback implements CameraController, CameraController2, CameraSettingsController, OrientationSensor {

    private static final String TAG = "DeviceCamera2";

    /**
     * Must be an Activity, because startCamera casts it to post its work to the UI thread; it also
     * supplies the camera service and the landscape check.
     */
    private final Context context;
    private final DeviceCameraControl2 cameraControl;
    /**
     * Told about open, close and every error path of this class.
     */
    private final CameraController2 listener;
    /**
     * Also the request builder of cameraControl, so zoom, focus and flash requests go out through
     * this session; it receives the open permit when closed.
     */
    private final CameraPreviewSession captureSession;
    private final StartupConfiguration startupConfiguration;
    /**
     * Null until createNativeInterface, and every use checks for that.
     */
    private @Nullable AndroidCameraInterface cameraInterface;
    /**
     * Set by createNativeInterface and cleared by destroy; while it is null
     * getAvailableCameraPositions returns an empty array.
     */
    private @Nullable CameraManager cameraManager;
    /**
     * Present only from onOpened until the next stop or close; calculateFieldOfView throws while
     * it is null.
     */
    private @Nullable CameraCharacteristics cameraCharacteristics;

    /**
     * Set as soon as startCamera decides to open, before the device reports open, and cleared by
     * stop or close; onOpened and onCameraOpen only do their work while it is true.
     */
    private boolean cameraOpen;
    /**
     * Set by closeCamera and cleared when startCamera opens the camera again, so after an
     * onCameraError a restarted camera is still torn down by stopCamera.
     */
    private boolean closing = false;
    /**
     * One permit guards each openCamera call. startCamera takes it, and onOpened, onDisconnected
     * or onError give it back, or startCamera itself when openCamera throws. It is also handed to
     * the capture session on close.
     */
    private Semaphore cameraOpenLock = new Semaphore(1);

    /**
     * A new thread and handler are made by each startCamera; the handler carries the device
     * callbacks and is passed to the capture session.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Read only by createNativeInterface; setTargetTextureId forwards to the interface without
     * changing this value.
     */
    private int textureId;

    /**
     * -1 means nothing recorded yet, so the first change seen while the camera is open always
     * recalculates.
     */
    private int lastOrientation = -1;

    /**
     * The session is created first because cameraControl sends its requests through it. The
     * preview size set here from the startup position is chosen again in startCamera for the
     * current position.
     */
    DeviceCamera2(@NonNull Context context, @NonNull StartupConfiguration startupConfiguration, @NonNull CameraController2 listener, int targetTextureId) {
        this.captureSession = new CameraPreviewSession(this);
        this.cameraControl = new DeviceCameraControl2(this.captureSession, startupConfiguration.getCameraPosition());

        this.captureSession.setPreviewSize(CameraUtils.getCameraSize(context, startupConfiguration.getCameraResolution(), startupConfiguration.getCameraPosition(), true));

        this.context = context;
        this.listener = listener;
        this.textureId = targetTextureId;
        this.startupConfiguration = startupConfiguration;
    }

    /**
     * Error-path teardown of the session and native camera. Unlike stopCamera it leaves the
     * background thread as it is and does not call listener.onCameraClosed itself.
     */
    private void closeCamera() {
        closing = true;
        if (cameraOpen) {
            cameraOpen = false;
            cameraCharacteristics = null;
            captureSession.close(cameraOpenLock);
            if (cameraInterface != null) {
                cameraInterface.stopCamera();
            }
        }
    }

    /**
     * Callers use only element 0. Horizontal and vertical angles come from the sensor size over
     * the first focal length; CameraUtils.getFieldOfView then adjusts for zoom in percent (2.5x
     * passes 250), the session's sensor scale and the first YUV size. A missing characteristic is
     * thrown as NullPointerException, and each of the three callers catches it.
     */
    @NonNull
    private float[] calculateFieldOfView() throws NullPointerException {
        if (this.cameraCharacteristics == null) {
            throw new NullPointerException("Could not get CameraCharacteristics.");
        }

        SizeF sensorPhysicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] availableFocalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

        if (sensorPhysicalSize == null) {
            throw new NullPointerException("Could not get the physical size of the camera sensor.");
        }
        if (availableFocalLengths == null) {
            throw new NullPointerException("Could not get the available focal lengths.");
        }
        float[] fieldOfView = new float[]{
                CameraUtils.toFieldOfView(sensorPhysicalSize.getWidth(), availableFocalLengths[0]),
                CameraUtils.toFieldOfView(sensorPhysicalSize.getHeight(), availableFocalLengths[0])
        };

        //We get the aspect ratio information from the first available YUV output size
        StreamConfigurationMap availableSizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (availableSizes == null) {
            throw new NullPointerException("StreamConfigurationMap is not available.");
        }
        Size cameraSize = availableSizes.getOutputSizes(ImageFormat.YUV_420_888)[0];

        return CameraUtils.getFieldOfView(fieldOfView[0],
                fieldOfView[1],
                cameraControl.getZoom() * 100.0F,
                captureSession.getSensorScale(),
                new CameraSize(cameraSize.getWidth(), cameraSize.getHeight()));
    }

    /**
     * The looper of this thread runs the openCamera callbacks and the capture session work.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets messages already due run before the looper ends, and join waits for the
        // thread, unless this runs on it (a disconnect is reported there). If the join is
        // interrupted, both fields keep their values.
        backgroundThread.quitSafely();
        try {
            if (backgroundThread != Thread.currentThread()) {
                backgroundThread.join();
            }
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must precede startCamera, which needs the CameraManager fetched here. The texture id from
     * the constructor is applied to the new interface, whose native pointer is returned.
     */
    @Override
    public long createNativeInterface(long nativePtrSdkListener) {
        cameraInterface = new AndroidCameraInterface(nativePtrSdkListener);
        cameraInterface.setTargetTextureId(textureId);
        this.captureSession.setCameraInterface(cameraInterface);

        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        return this.cameraInterface.getNativePtr();
    }

    @Override
    public void setZoom(float zoom) {
        cameraControl.setZoom(zoom);
    }

    @Override
    public float getZoom() {
        return cameraControl.getZoom();
    }

    @Override
    public float getMaxZoom() {
        return cameraControl.getMaxZoom();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Skips values that differ from the last recorded one by an even amount: after 0, another
        // 0 or a 2 is ignored, while 1 or 3 recalculate. Negative differences behave the same,
        // since 1 after 3 gives -2 % 2 == 0.
        if (lastOrientation != -1 && (orientation - lastOrientation) % 2 == 0) {
            return;
        }

        if (!cameraOpen || cameraInterface == null) {
            return;
        }
        // Recorded only once the camera is open, so changes seen while closed are not compared
        // against.
        lastOrientation = orientation;

        try {
            float[] fieldOfView = calculateFieldOfView();
            cameraInterface.updateCameraFieldOfView(fieldOfView[0]);
        } catch (NullPointerException e) {
            Log.w(TAG, "onOrientationChanged: Field of view could not be recalculated", e);
        }
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        cameraControl.setFocusMode(focusMode);
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return cameraControl.getFocusMode();
    }

    @Override
    public String[] getAvailableFocusModes() {
        return cameraControl.getAvailableFocusModes();
    }

    @Override
    public void setManualFocusDistance(float manualFocusDistance) {
        cameraControl.setManualFocusDistance(manualFocusDistance);
    }

    @Override
    public float getManualFocusDistance() {
        return cameraControl.getManualFocusDistance();
    }

    @Override
    public boolean isManualFocusAvailable() {
        return cameraControl.isManualFocusAvailable();
    }

    /**
     * The new position is stored even when the camera is closed and is used by the next
     * startCamera. When open, stopCamera and startCamera reopen it, and the new device opens later
     * on the UI thread.
     */
    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        if (cameraControl.getPosition() != position) {
            // Position changed, close session and open new one
            cameraControl.setPosition(position);

            if (cameraOpen) {
                stopCamera();
                startCamera();
            }
        }
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraControl.getPosition();
    }

    @Override
    public String[] getAvailableCameraPositions() {
        return cameraControl.getAvailablePositions(cameraManager);
    }

    @Override
    public void setFlashEnabled(boolean flashEnabled) {
        cameraControl.setFlashEnabled(flashEnabled);
    }

    @Override
    public boolean isFlashOn() {
        return this.cameraControl.isFlashOn();
    }

    /**
     * Always returns false straight away because opening is asynchronous; success reaches the
     * listener as onCameraOpen, failure as onCameraError.
     */
    @Override
    public boolean startCamera() {
        // All initialization is done on the activity's UI thread
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startBackgroundThread();
                    String cameraId = CameraUtils.getCameraId(cameraManager, cameraControl.getPosition());

                    // Recomputed here because the position may have changed since construction.
                    CameraSize size = CameraUtils.getCameraSize(context, startupConfiguration.getCameraResolution(), cameraControl.getPosition(), true);
                    captureSession.setPreviewSize(size);

                    if (cameraId == null) {
                        throw new NullPointerException("No camera available");
                    }
                    if (cameraManager == null) {
                        throw new NullPointerException("CameraManager is not available");
                    }

                    // Set before the permit is taken, so a stopCamera that runs before onOpened
                    // makes onOpened close the new device; closing is cleared so stopCamera can
                    // tear this start down.
                    cameraOpen = true;
                    closing = false;
                    try {
                        // Waits up to 2.5 seconds for the previous open to return its permit.
                        if (!cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                            // Reported as a camera error. cameraOpen is cleared first, so
                            // closeCamera does not wait for the permit.
                            cameraOpen = false;
                            Log.e(TAG, "startCamera: Time out waiting to lock camera opening.");
                            onCameraError();
                            return;
                        }
                        // onOpened, onDisconnected or onError for this device then arrive on
                        // backgroundHandler's thread.
                        cameraManager.openCamera(cameraId, DeviceCamera2.this, backgroundHandler);
                    } catch (CameraAccessException e) {
                        // No state callback will come, so the permit is given back here before
                        // closeCamera waits for it.
                        cameraOpenLock.release();
                        Log.e(TAG, "startCamera: ", e);
                        onCameraError();
                    } catch (InterruptedException e) {
                        // An interrupt is rethrown unchecked on the UI thread instead of being
                        // reported as a camera error.
                        throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
                    }
                } catch (CameraAccessException | NullPointerException e) {
                    Log.e(TAG, "startCamera: ", e);
                    onCameraError();
                }
            }
        });
        return false;
    }

    /**
     * Does nothing after a stop or close. The manual distance is sent only if the device supports
     * manual sensor control, and the listener hears of the open only after both focus settings are
     * applied; a missing interface or characteristic becomes a camera error instead.
     */
    @Override
    public void onCameraOpen() {
        if (cameraOpen) {
            try {

                if (cameraInterface == null) {
                    throw new NullPointerException("AndroidCameraInterface is not available.");
                }

                float[] fieldOfView = calculateFieldOfView();
                cameraInterface.updateCameraFieldOfView(fieldOfView[0]);

                setFocusMode(startupConfiguration.getCameraFocusMode());
                setManualFocusDistance(startupConfiguration.getCameraManualFocusDistance());

                listener.onCameraOpen();
            } catch (NullPointerException e) {
                Log.e(TAG, "onCameraOpen: ", e);
                onCameraError();
            }
        }
    }

    /**
     * Runs once per open, because cameraOpen is cleared first, and never while closing is set. The
     * permit goes to the session close, then the native camera and background thread stop, and the
     * listener hears onCameraClosed.
     */
    @Override
    public void stopCamera() {
        if (cameraOpen && !closing) {
            cameraOpen = false;
            cameraCharacteristics = null;
            captureSession.close(cameraOpenLock);
            if (cameraInterface != null) {
                cameraInterface.stopCamera();
            }
            stopBackgroundThread();

            listener.onCameraClosed();
        }
    }

    /**
     * Forwarded only: ignored before createNativeInterface and not kept for a later one.
     */
    @Override
    public void setTargetTextureId(int targetTextureId) {
        if (this.cameraInterface != null) {
            this.cameraInterface.setTargetTextureId(targetTextureId);
        }
    }

    @Override
    public void onCameraClosed() {
        listener.onCameraClosed();
    }

    /**
     * The manager is cleared before stopping, so startCamera cannot reach openCamera again without
     * a new createNativeInterface, and positions list as empty.
     */
    @Override
    public void destroy() {
        cameraManager = null;
        stopCamera();
        if (this.cameraInterface != null) {
            this.cameraInterface.destroyNative();
        }
    }

    /**
     * The common failure path: closeCamera tears down whatever is open, then the listener is told.
     */
    @Override
    public void onCameraError() {
        closeCamera();
        listener.onCameraError();
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        // Releases the open permit first so a waiting startCamera can go on, and closes the
        // device. stopCamera does the full teardown and reports onCameraClosed. onCameraError then
        // finds cameraOpen false, so it only sets closing before reporting the error.
        cameraOpenLock.release();
        camera.close();
        android.util.Log.e(TAG, "onDisconnected");
        stopCamera();
        onCameraError();
    }

    /**
     * Returns the permit startCamera took and closes the device before reporting. Codes not listed
     * below log with no description.
     */
    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        cameraOpenLock.release();
        camera.close();
        final CharSequence text;
        if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
            text = "ERROR_CAMERA_DEVICE received, indicating that the camera device has encountered a fatal error.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
            text = "ERROR_CAMERA_DISABLED received, indicating that the camera device could not be opened due to a device policy.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
            text = "ERROR_CAMERA_IN_USE received, indicating that the camera device is in use already.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
            text = "ERROR_CAMERA_SERVICE received, indicating that the camera service has encountered a fatal error.";
        } else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
            text = "ERROR_MAX_CAMERAS_IN_USE received, indicating that the camera device could not be opened because there are too many other open camera devices.";
        } else {
            text = "";
        }
        android.util.Log.e(TAG, "Callback function onError called." + text);
        onCameraError();
    }

    /**
     * The permit is returned first so a waiting startCamera can go on. Characteristics are stored
     * and handed to cameraControl and the session before anything reads them, and the session
     * starts last, after the native interface has field of view, mirroring and orientation.
     */
    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        try {
            cameraOpenLock.release();
            // If stopCamera ran while the device was opening, cameraOpen is false here and no
            // session is started: the device is closed instead.
            if (cameraOpen) {
                if (cameraManager == null) {
                    throw new NullPointerException("CameraManager is not initialized.");
                }
                if (cameraInterface == null) {
                    throw new NullPointerException("AndroidCameraInterface is not initialized.");
                }

                cameraCharacteristics = cameraManager.getCameraCharacteristics(camera.getId());
                cameraControl.setCameraCharacteristics(cameraCharacteristics);
                captureSession.setCameraCharacteristics(cameraCharacteristics);

                float[] fieldOfView = calculateFieldOfView();
                cameraInterface.updateCameraFieldOfView(fieldOfView[0]);

                // Only a front-facing lens counts as mirrored.
                boolean cameraMirrored = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
                Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                cameraInterface.setCameraMirrored(cameraMirrored);
                cameraInterface.setCameraLandscape(CameraUtils.isLandscape(context));
                // The first flag is true only for a non-front lens with sensor orientation 270,
                // the second only for a front lens at 90; every other pairing passes false for
                // both.
                cameraInterface.setSensorPositioning(!cameraMirrored && sensorOrientation == 270, cameraMirrored && sensorOrientation == 90);

                captureSession.startSession(camera, backgroundHandler);
            } else {
                camera.close();
            }
        } catch (CameraAccessException | NullPointerException e) {
            Log.e(TAG, "onOpened: Error while starting the capture session.", e);
            onCameraError();
        }
    }
}
