/*
 * Exercises the Mapbox-engine map screen under Robolectric against the two-POI guide that MapGuide
 * writes, whose map extras pick the Mapbox engine and a start camera at 48.86,2.32, zoom 12. Each
 * test builds a BackNavBarActivity through map(), which fixes the GPS provider state before the
 * lifecycle runs. It then reads the markers, the selected marker and the camera through the access
 * helpers. The locate-me tests click the control found by its content description, then answer or
 * pre-grant the fine-location permission. They expect the camera on the user at zoom 13, the
 * always-denied snackbar after a refusal, or the enable-GPS dialog when GPS is off.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerAccess;
import com.mapbox.mapboxsdk.camera.CameraAccess;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.utils.StructureManager;

@RunWith(RobolectricTestRunner.class)
public class MapboxFragmentTest
{
    /**
     * Written and opened anew in setUp before each test; tests read its session, and one test
     * mutates the content it holds in memory.
     */
    private TestGuide guide;

    @Before
    public void setUp()
    {
        // View controller 1 is a MapboxFragment on tour 1, and the map extras give the start
        // centre and zoom that the camera assertions expect as "LatLng(48.86, 2.32) @12.0".
        guide = MapGuide.write("mapbox", "{'idx': 1, 'action': 'MapboxFragment', 'descriptions': {'map_tour': 1}}", "",
                ", 'extras': 'engine=mapbox start_center=48.86,2.32 start_zoom=12'");
        // Must run before any test reads guide.session or asks the guide for an intent.
        guide.open();
    }

    private ActivityController<BackNavBarActivity> map(Intent intent, boolean gpsOn)
    {
        ActivityController<BackNavBarActivity> controller = Robolectric.buildActivity(BackNavBarActivity.class, intent);
        // The provider state is set on the shadow before setup(), so it is already in place while
        // the activity is created; passing false drives the enable-GPS dialog test.
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        controller.setup();
        // Drains work posted during setup, so the map and its markers are in place when the caller
        // inspects them.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static MapboxMap mapboxMap(Activity activity)
    {
        // The MapView is found by id, and its MapboxMap is taken out through the access helper.
        return MapboxMapAccess.map((MapView) activity.findViewById(R.id.mapbox_mapview));
    }

    private static void locateMe(Activity activity)
    {
        ArrayList<View> found = new ArrayList<>();
        // The locate-me control is matched by its accessibility content description rather than by
        // an id; get(0) throws if no view carries that description.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.ACCESSIBILITY_TALKBACK_MAP_LOCATION), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // Lets the permission request or the GPS dialog that the click starts be posted before the
        // caller answers it.
        ShadowLooper.idleMainLooper();
    }

    /** The GPS provider's last known location. */
    private static void userAt(double lat, double lng)
    {
        // Only latitude and longitude are set; the locate-me tests expect the camera on exactly
        // these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void aMarkerPerPoiWhoseInfoWindowOpensThePoi()
    {
        Activity activity = map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), true).get();
        MapboxMap map = mapboxMap(activity);
        List<Marker> markers = MapboxMapAccess.markers(map);
        // One marker per POI of tour 1; list markers end their snippet with "    >", while the
        // selected marker in the single-POI test has no such suffix.
        assertEquals(2, markers.size());
        assertEquals("1. Fountain    >", MarkerAccess.snippet(markers.get(0)));
        assertEquals("2. Tower    >", MarkerAccess.snippet(markers.get(1)));
        assertEquals("LatLng(48.86, 2.32) @12.0", CameraAccess.describe(MapboxMapAccess.camera(map)));

        // The info window of the second marker must open the Tower POI page, so the started view
        // controller carries poi_poi_idx 2.
        MapboxMapAccess.clickInfoWindow(map, markers.get(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).getDescription("poi_poi_idx"));
    }

    @Test
    public void thePoiMapButtonShowsThatPoiAloneSelectedAndCentred()
    {
        // Arguments are title, player type 0, tour 1 and POI 2.
        BackNavBarActivity page = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Tower", 0, 1, 2));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.poi_button_map).performClick();

        // The intent that the map button started is replayed into a fresh map screen with GPS on.
        Activity activity = map(shadowOf(page).getNextStartedActivity(), true).get();
        MapboxMap map = mapboxMap(activity);
        assertEquals(1, MapboxMapAccess.markers(map).size());
        assertEquals("2. Tower", MarkerAccess.snippet(MapboxMapAccess.selectedMarker(map)));
        // The camera is centred on Tower's own lat/lng at the start zoom, not on the map's start
        // centre.
        assertEquals("LatLng(48.8606, 2.3376) @12.0", CameraAccess.describe(MapboxMapAccess.camera(map)));
        MapboxMapAccess.clickInfoWindow(map, MapboxMapAccess.markers(map).get(0));
        // In this single-POI mode, a click on the info window starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPoiWithNoPointOnTheToursMapGetsNoMarkerAndItsMapButtonAnEmptyMap()
    {
        // Moves POI 2's only map point onto map 2, so tour map 1 keeps a marker for POI 1 alone.
        guide.session.appContent.getPOI(2).map_points.get(0).map_idx = 2;
        assertEquals(1, MapboxMapAccess.markers(mapboxMap(map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), true).get())).size());

        BackNavBarActivity page = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Tower", 0, 1, 2));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.poi_button_map).performClick();
        assertEquals(0, MapboxMapAccess.markers(mapboxMap(map(shadowOf(page).getNextStartedActivity(), true).get())).size());
    }

    @Test
    public void aFullyNamedMapboxControllerWithoutIconColourShowsTheMap()
    {
        // The action carries the full package name and the map gets no extra fields, yet both POIs
        // still get a marker.
        TestGuide named = MapGuide.write("mapbox2", "{'idx': 1, 'action': 'fr.solrivo.smartguide.ui.fragment.MapboxFragment', 'descriptions': {'map_tour': 1}}", "", "");
        named.open();
        Activity activity = map(named.intent(BackNavBarActivity.class, named.session.appStructure.getViewControllerDescription(1)), true).get();
        assertEquals(2, MapboxMapAccess.markers(mapboxMap(activity)).size());
    }

    @Test
    public void locateMeAsksForThePermissionThenCentresOnTheUser()
    {
        userAt(48.85, 2.35);
        Activity activity = map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), true).get();

        locateMe(activity);
        // The grant on the application shadow goes with the granted dialog answer, as the system
        // would record an accepted request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapGuide.answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // Zoom 13 after locating, one level above the start zoom of 12.
        assertEquals("LatLng(48.85, 2.35) @13.0", CameraAccess.describe(MapboxMapAccess.camera(mapboxMap(activity))));
    }

    @Test
    public void locateMeWithThePermissionGrantedBeforeCentresOnTheUser()
    {
        userAt(48.85, 2.35);
        // Granted before the screen is built, and no permission answer follows, so the camera must
        // move on the click alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), true).get();
        locateMe(activity);
        assertEquals("LatLng(48.85, 2.35) @13.0", CameraAccess.describe(MapboxMapAccess.camera(mapboxMap(activity))));
    }

    @Test
    public void locateMeWithTheLocationPermissionRefusedPointsToTheAppSettings()
    {
        Activity activity = map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), true).get();
        locateMe(activity);
        // No grant is made, and the dialog answer is a denial.
        MapGuide.answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.ANDROID_PERMISSION_ALWAYS_DENIED), MapGuide.snackbar(activity));
    }

    @Test
    public void locateMeWithGpsOffOffersTheLocationSettingsThenCentresOnTheFirstFix()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but the GPS provider starts disabled.
        ActivityController<BackNavBarActivity> controller = map(guide.intent(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1)), false);
        Activity activity = controller.get();
        locateMe(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.GPS_ENABLE), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The OK button of the enable-GPS dialog must start the location source settings for a
        // result.
        dialog.findViewById(R.id.button_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // back from the settings with GPS on; closing the map leaves no location updates behind
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // GPS is enabled before the settings result comes back, and that result is RESULT_CANCELED
        // with no data.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // moveTo advances the clock 3 s and then delivers a fix, and the camera must centre on
        // that first fix.
        MapGuide.moveTo(locationManager, 48.85, 2.35);
        assertEquals("LatLng(48.85, 2.35) @13.0", CameraAccess.describe(MapboxMapAccess.camera(mapboxMap(activity))));
        controller.pause().stop().destroy();
        // Destroying the screen must leave no listener on the GPS provider.
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
