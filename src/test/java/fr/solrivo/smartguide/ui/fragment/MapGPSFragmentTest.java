/*
 * Tests MapGPSFragment. Setup writes a GPS map with a user pin image and three calibration points,
 * enables the GPS provider, and builds the activity without running its lifecycle. Each test can
 * then grant or withhold location permission and place a location before setup() creates the
 * fragment. The tests cover how the user pin follows location and heading, removal of location
 * listeners on destroy, the snackbar after a refused or dismissed permission, and the jump to
 * location settings when GPS is switched off.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;

@RunWith(RobolectricTestRunner.class)
public class MapGPSFragmentTest
{
    private ActivityController<BackNavBarActivity> controller;
    private BackNavBarActivity activity;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp()
    {
        // The calibration points run from 2.28 to 2.36 E at 48.87 N, then from 48.87 down to 48.85
        // N at 2.36 E, which ties map x to longitude and map y to latitude.
        TestGuide guide = MapGuide.write("gps", "{'idx': 1, 'action': 'MapGPSFragment', 'descriptions': {'map_tour': 1, 'map_user_pin': 'user.png'}}", "",
                ", 'calibration_points': [{'lat': 48.87, 'lng': 2.28}, {'lat': 48.87, 'lng': 2.36}, {'lat': 48.85, 'lng': 2.36}]");
        guide.open();
        // Only the controller is built here; setup() is left to each test so it can decide on
        // permission and location first.
        controller = Robolectric.buildActivity(BackNavBarActivity.class, guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)));
        activity = controller.get();
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theUserPinFollowsTheLocationTurnedByTheHeading()
    {
        // Permission is granted before setup(), so the fragment can start location updates when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapGuide.moveTo(locationManager, 48.86, 2.30);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        SMAMapView map = activity.findViewById(R.id.map);
        View pin = map.pinUser;
        // the 1000 x 800 plan fits the 320 px wide view at scale 0.32; 2.30 E is a quarter of the width
        assertEquals(80, pin.getLeft());
        MapGuide.moveTo(locationManager, 48.86, 2.34);
        // 2.34 E is (2.34 - 2.28) / 0.08 = 0.75 of the plan width: 0.75 x 1000 x 0.32 = 240.
        assertEquals(240, pin.getLeft());

        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{100.4f, 0, 0}).build());
        // A heading of 100.4 becomes a rotation of 100, so the fraction is dropped.
        assertEquals(100f, pin.getRotation(), 0.01f);

        controller.pause().stop().destroy();
        // Running the lifecycle down to destroy must remove every GPS update listener the fragment
        // registered.
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aRefusedPermissionPointsToTheAppSettings()
    {
        controller.setup();
        // A denied answer shows the always-denied snackbar, and its action opens the app's details
        // settings.
        MapGuide.answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.ANDROID_PERMISSION_ALWAYS_DENIED), MapGuide.snackbar(activity));
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aDismissedPermissionDialogCountsAsARefusal()
    {
        controller.setup();
        // Answering with no result, as when the dialog is dismissed, is handled the same as a
        // refusal.
        MapGuide.answerPermission(activity);
        assertEquals(activity.getString(R.string.ANDROID_PERMISSION_ALWAYS_DENIED), MapGuide.snackbar(activity));
    }

    @Test
    public void turningGpsOffOpensTheLocationSettings()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.setup();
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling lets the fragment react to the provider change, and its response is to open the
        // location source settings.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
