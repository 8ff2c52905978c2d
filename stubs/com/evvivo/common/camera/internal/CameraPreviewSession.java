/*
 * Stand-in for the AR SDK engine's camera preview session (the native engine isn't rebuilt here).
 * The engine's session streams the camera frames to its tracking; with no engine to take them,
 * this one starts no capture session: there is no request to build or send, and closing it
 * closes the camera device it was given.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Size;

import com.evvivo.common.camera.CameraSize;

import java.util.concurrent.Semaphore;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraPreviewSession implements CameraRequestBuilder {

    private final CameraController2 controller;
    private CameraCharacteristics cameraCharacteristics;
    private CameraDevice cameraDevice;

    public CameraPreviewSession(CameraController2 controller) {
        this.controller = controller;
    }

    /**
     * No session, so no surface to size.
     */
    public void setPreviewSize(CameraSize previewSize) {
    }

    /**
     * No frames reach the interface.
     */
    public void setCameraInterface(AndroidCameraInterface cameraInterface) {
    }

    public void setCameraCharacteristics(CameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
    }

    /**
     * @return the share of the sensor's width that the active pixels use, which the physical
     * sensor size covers in full
     */
    public float getSensorScale() {
        Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Size pixelArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        return (float) activeArray.width() / pixelArray.getWidth();
    }

    /**
     * Keeps the opened device and tells the controller the camera is open.
     */
    public void startSession(CameraDevice cameraDevice, Handler handler) {
        this.cameraDevice = cameraDevice;
        controller.onCameraOpen();
    }

    /**
     * Closes the device once no opening holds the lock.
     */
    public void close(Semaphore cameraOpenLock) {
        cameraOpenLock.acquireUninterruptibly();
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } finally {
            cameraOpenLock.release();
        }
    }

    /**
     * @return null: no preview runs
     */
    @Override
    public CaptureRequest.Builder getBuilder() {
        return null;
    }

    /**
     * Not reached while getBuilder gives no builder to make a request with.
     */
    @Override
    public void sendRequest(CaptureRequest request) {
    }
}
