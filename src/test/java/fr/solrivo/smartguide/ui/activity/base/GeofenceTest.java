/*
 * Checks geofencing on a ListActivity whose guide has one POI, idx 4, with a map point of radius
 * 50. setUp writes the guide, grants fine location and builds the activity controller without
 * running it, so each test can set the GPS provider before the activity is created. Locations are
 * fed through MapGuide.moveTo on the shadow location manager, and dialogs are read through
 * ShadowDialog.
 */
package fr.solrivo.smartguide.ui.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.ListActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.fragment.MapGuide;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest
{
    private ActivityController<ListActivity> controller;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp()
    {
        TestGuide guide = new TestGuide("geofence");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'KeypadPOIFragment', 'descriptions': {'default_title': 'Keypad'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'tours': [], 'medias': [], 'maps': [], 'pois': [{'idx': 4, 'title': 'Tower', 'player_type': 0,"
                + " 'map_points': [{'map_idx': 1, 'map_lat': 48.8606, 'map_lng': 2.3376, 'geofencing_radius': 50}]}]}");
        guide.open();
        // Permission is granted before the activity is created in each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ListActivity.class, guide.intent(ListActivity.class, null));
        // The shadow comes from the not-yet-created activity's location service, so providers can
        // be set before setup.
        locationManager = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void enteringAPoiCircleOffersToOpenThePoi()
    {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ListActivity activity = controller.setup().get();
        // 48.8700 is about 1 km north of the POI, far outside its radius, so no dialog appears.
        MapGuide.moveTo(locationManager, 48.8700, 2.3376);
        assertNull(ShadowDialog.getLatestDialog());

        // 48.8608, 2.3378 is about 22 m north and 15 m east of the POI, roughly 27 m away, which
        // is inside the radius.
        MapGuide.moveTo(locationManager, 48.8608, 2.3378);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the geofencing alert followed by the POI title on a new line.
        assertEquals(activity.getString(R.string.GEOFENCING_ALERT) + "\nTower", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button_right).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        // Accepting opens the POI in BackNavBarActivity, with its idx 4 under poi_poi_idx.
        assertEquals(4, ((ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).getDescription("poi_poi_idx"));
    }

    @Test
    public void withGpsOffTheScreenOffersTheLocationSettings()
    {
        // GPS is turned off before setup so the activity finds it disabled while starting.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ListActivity activity = controller.setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.GPS_ENABLE), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        // OK opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
