/*
 * Checks how the camera device life cycle and zoom are handled, using Robolectric's shadow camera
 * service. setUp registers camera 0 with fixed characteristics. The tests drive DeviceCamera2,
 * DeviceCameraControl2 and DeviceCameraControl directly and read what they report through the
 * events queue, which the listener fills with open, closed and error. next waits up to five
 * seconds for an event, while a bare poll checks that the event was queued before the call under
 * test returned. openDevice hands out shadow devices, and closed tells whether one has been
 * closed.
 */
package com.evvivo.common.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.camera.CameraSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The AR SDK's camera classes on Robolectric's cameras: a back camera with a 4000x3000 sensor and 8x zoom. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCameraTest
{
    /**
     * Filled by the listener below in the order the callbacks arrive, from whichever thread makes
     * them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final CameraController2 listener = new CameraController2()
    {
        public void onCameraOpen() { events.add("open"); }

        public void onCameraClosed() { events.add("closed"); }

        public void onCameraError() { events.add("error"); }
    };
    private Activity activity;
    private CameraManager cameraManager;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        // The crop test centres its expected rectangle on this active array.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        // Matches the setZoom(8f) in the crop test, so that test zooms to the maximum.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f);
        StreamConfiguration[] outputs = {new StreamConfiguration(0x22, 640, 480, false), new StreamConfiguration(ImageFormat.YUV_420_888, 640, 480, false)};
        StreamConfigurationDuration[] none = {};
        // Only output configurations are given; both duration lists are empty and the remaining
        // arguments are null or false.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(outputs, none, none,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        // Id 0 is the id that openDevice and getCameraCharacteristics use.
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    @Test
    public void zoomAtTheMaximumCropsTheCentreOfTheSensor() throws Exception
    {
        // A real preview builder, so the crop region the control sets can be read back from the
        // request it sends.
        final CaptureRequest.Builder builder = openDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        final List<CaptureRequest> sent = new ArrayList<>();
        // Returns the builder and records each sent request in sent instead of passing it to a
        // session.
        DeviceCameraControl2 control = new DeviceCameraControl2(new CameraRequestBuilder()
        {
            public CaptureRequest.Builder getBuilder() { return builder; }

            public void sendRequest(CaptureRequest request) { sent.add(request); }
        }, CameraSettings.CameraPosition.BACK);
        control.setCameraCharacteristics(cameraManager.getCameraCharacteristics("0"));

        control.setZoom(8f);
        // At zoom 8, the exact crop of 4000 x 3000 is 500 x 375. The expected rectangle is 504 x
        // 376, centred on (2000, 1500) like the sensor.
        assertEquals(new Rect(1748, 1312, 2252, 1688), sent.get(0).get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void aCameraWithoutZoomReportsNoZoom()
    {
        // Robolectric's default camera parameters report no zoom support.
        Camera camera = Camera.open();
        assertFalse(camera.getParameters().isZoomSupported());
        DeviceCameraControl control = new DeviceCameraControl(CameraSettings.CameraPosition.BACK);
        // Without zoom, both the maximum zoom and the current zoom are 1.
        assertEquals(1f, control.getMaxZoom(camera), 0f);
        assertEquals(1f, control.getZoom(camera), 0f);
    }

    @Test
    public void aDeviceThatOpensAfterTheStopOrFailsIsClosed() throws Exception
    {
        DeviceCamera2 camera = new DeviceCamera2(activity, new NativeStartupConfiguration(), listener, 0);
        camera.createNativeInterface(0);
        // Not started, as after a stop while the device was still opening
        CameraDevice late = openDevice();
        // A device that finishes opening while the camera is not started must be closed rather
        // than kept.
        camera.onOpened(late);
        assertTrue(closed(late));

        CameraDevice failed = openDevice();
        // onError and onDisconnected must also close the device they are given.
        camera.onError(failed, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        assertTrue(closed(failed));
        CameraDevice gone = openDevice();
        camera.onDisconnected(gone);
        assertTrue(closed(gone));
    }

    @Test
    public void afterAnErrorARestartedCameraStillStops() throws Exception
    {
        DeviceCamera2 camera = started();
        camera.onCameraError();
        assertEquals("error", next());

        camera.startCamera();
        assertEquals("open", next());
        camera.stopCamera();
        // A plain poll: the close must be reported before stopCamera returns, not later.
        assertEquals("closed", events.poll());
    }

    @Test
    public void aDisconnectedCameraReportsItsCloseAndTheError() throws Exception
    {
        started();
        // The shadow manager disconnects the open device; the test expects closed before error, in
        // that order.
        shadowOf(cameraManager).triggerDisconnect();
        assertEquals("closed", next());
        assertEquals("error", next());
    }

    @Test
    public void anOpeningThatOutlastsTheWaitIsReportedAsAnError() throws Exception
    {
        // onOpened does nothing, so the opening started by the first startCamera never completes.
        DeviceCamera2 camera = new DeviceCamera2(activity, new NativeStartupConfiguration(), listener, 0)
        {
            @Override
            public void onOpened(CameraDevice device)
            {
                // the device is still opening
            }
        };
        camera.createNativeInterface(0);
        camera.startCamera();
        // The second start meets the unfinished opening, and error must already be queued when it
        // returns.
        camera.startCamera();
        assertEquals("error", events.poll());
    }

    private DeviceCamera2 started() throws Exception
    {
        DeviceCamera2 camera = new DeviceCamera2(activity, new NativeStartupConfiguration(), listener, 0);
        camera.createNativeInterface(0);
        camera.startCamera();
        // Waits for the open report, so every caller gets a running camera.
        assertEquals("open", next());
        return camera;
    }

    private String next() throws InterruptedException
    {
        // Returns null after five seconds without an event, which fails the assertEquals that
        // follows.
        return events.poll(5, TimeUnit.SECONDS);
    }

    private CameraDevice openDevice() throws Exception
    {
        // A one-element array lets the anonymous callback hand the device out.
        final CameraDevice[] device = new CameraDevice[1];
        cameraManager.openCamera("0", new CameraDevice.StateCallback()
        {
            public void onOpened(CameraDevice camera) { device[0] = camera; }

            public void onDisconnected(CameraDevice camera) { }

            public void onError(CameraDevice camera, int error) { }
        }, new Handler(Looper.getMainLooper()));
        // Runs the posted open callback; without it device[0] would still be null.
        ShadowLooper.idleMainLooper();
        return device[0];
    }

    private static boolean closed(CameraDevice device) throws Exception
    {
        try {
            // Creating a request on a closed CameraDevice throws IllegalStateException, so the
            // throw means the device is closed.
            device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
