/*
 * Drives the selfie screen through Robolectric with a camera shadow that records every camera the
 * app opens, so tests can count them and read back their ids. Each test builds an empty guide,
 * starts the detail activity on the selfie view controller and fires surfaceCreated by hand, after
 * which the screen opens a camera if its permission is granted. setUp resets the recorded lists
 * and registers one back and one front camera before each test, because the lists are static and
 * would otherwise carry over from one test to the next.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.utils.StructureManager;
import io.fotoapparat.view.CameraView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfieFragmentTest.OpenedCameras.class)
public class SelfieFragmentTest
{
    /** Robolectric's camera, keeping the cameras the app opens. */
    @Implements(Camera.class)
    public static class OpenedCameras extends ShadowCamera
    {
        /**
         * Static because Camera.open is static; kept in the order the cameras were opened, so
         * index 0 is the first camera.
         */
        static final List<Camera> opened = new ArrayList<>();
        /**
         * Filled in step with opened, so ids.get(i) is the id that was passed to open for
         * opened.get(i).
         */
        static final List<Integer> ids = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId)
        {
            // Delegates to the stock shadow for a working fake camera, then records it before
            // returning it to the app.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            ids.add(cameraId);
            return camera;
        }
    }

    @Before
    public void setUp()
    {
        OpenedCameras.opened.clear();
        OpenedCameras.ids.clear();
        // Drops camera info left by earlier tests, so exactly the two cameras added below exist.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Registers camera info under an id with the given facing, so that Camera.open with that id
     * later finds it.
     */
    private static void addCamera(int id, int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private Activity selfieScreen(String... permissions)
    {
        // Grants only the listed permissions; with an empty list the camera permission stays
        // ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        TestGuide guide = new TestGuide("selfie");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        Activity activity = guide.start(BackNavBarActivity.class, StructureManager.getSelfieViewController(TestGuide.context(), "Selfie"));
        // The CameraView's first child is the SurfaceView it previews on, and its fake holder
        // collects the callbacks that the camera view registered.
        SurfaceHolder holder = shadowOf((SurfaceView) ((CameraView) activity.findViewById(R.id.camera_view)).getChildAt(0)).getFakeSurfaceHolder();
        // Robolectric never creates a real surface, so surfaceCreated is called by hand; looping
        // over a copy keeps the loop valid even if a callback changes the holder's list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()))
            callback.surfaceCreated(holder);
        return activity;
    }

    private static ShadowCamera camera(int index)
    {
        return shadowOf(OpenedCameras.opened.get(index));
    }

    @Test
    public void previewShowsPictureThatSaveInsertsInGalleryAndShares()
    {
        Activity activity = selfieScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the preview camera is open after the surface appears; a camera switch would add a
        // second entry.
        assertEquals(1, OpenedCameras.opened.size());
        assertTrue(camera(0).isPreviewing());

        activity.findViewById(R.id.take_picture).performClick();
        // Runs pending main-looper work so that the capture result has been applied before the
        // views are checked.
        ShadowLooper.idleMainLooper();
        ImageView picture = activity.findViewById(R.id.picture_image_view);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(100, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_controls).getVisibility());

        activity.findViewById(R.id.save_button).performClick();
        // The first insert into the content resolver is the saved image, aimed at the shared
        // external images collection.
        Uri saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
        // Sharing goes through a chooser whose wrapped intent is an ACTION_SEND that carries the
        // saved image as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        // Saving returns the screen to camera mode, so the controls hidden by the capture are
        // shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_controls).getVisibility());
    }

    @Test
    public void lensSwitchesToTheOtherCamera()
    {
        Activity activity = selfieScreen(Manifest.permission.CAMERA);
        activity.findViewById(R.id.switch_camera_button).performClick();
        // Switching opens a second camera, recorded after the first, rather than reusing the open
        // one.
        assertEquals(2, OpenedCameras.opened.size());
        assertTrue(camera(0).isReleased());
        assertTrue(camera(1).isPreviewing());
        // Distinct ids show that the screen moved between the back camera 0 and the front camera 1
        // registered in setUp.
        assertNotEquals(OpenedCameras.ids.get(0), OpenedCameras.ids.get(1));
    }

    @Test
    public void refusedPermissionStartsNoCameraAndShowsSnackbar()
    {
        // With no permission granted and the rationale flag set, the screen is expected to explain
        // itself instead of opening a camera.
        shadowOf(TestGuide.context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Activity activity = selfieScreen();
        // Runs pending main-looper work before the snackbar is looked up.
        ShadowLooper.idleMainLooper();
        assertTrue(OpenedCameras.opened.isEmpty());
        // The snackbar text is searched from the window's decor view rather than from the
        // activity's content view.
        TextView snackbar = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("The camera permission is needed to take a picture.", snackbar.getText().toString());
    }
}
