/*
 * Checks that GeofenceManager turns location fixes into enter and exit callbacks for circles
 * registered by id, and only once location permission is granted. Each test registers two circles
 * and a listener that records events as text, then starts the manager with a status callback.
 * moveTo feeds GPS fixes through the shadow location manager and runs the main looper, so the
 * recorded events can be compared after each move. Without permission, start must fail without
 * asking the user, and no later fix produces events.
 */
package fr.solrivo.smartguide.utils.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceManagerTest
{
    private Activity activity;
    private GeofenceManager geofenceManager;
    private final List<String> events = new ArrayList<>();
    /**
     * Receives the status code from start's callback: the lambda can write to an array element but
     * not to a local, and -1 marks that no callback came.
     */
    private final int[] statusCode = {-1};

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        geofenceManager = new GeofenceManager(activity);
        // Each call gives an id, a centre latitude and longitude, and a radius; only poi:1 is
        // reached by the moves below.
        geofenceManager.addGeofenceEnter("poi:1", 48.8584, 2.2945, 100);
        geofenceManager.addGeofenceEnter("poi:2", 48.8606, 2.3376, 50);
        geofenceManager.addGeofenceListener(new GeofenceListener()
        {
            @Override
            public void onLocationEnter(String id)
            {
                events.add("enter " + id);
            }

            @Override
            public void onLocationExit(String id)
            {
                events.add("exit " + id);
            }
        });
    }

    @Test
    public void enteringACircleCallsEnterWithItsIdAndLeavingItCallsExit()
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        geofenceManager.start(status -> statusCode[0] = status.getStatusCode());
        assertEquals(CommonStatusCodes.SUCCESS, statusCode[0]);

        // This point is far from both centres, so no event is expected yet.
        moveTo(48.8700, 2.3000);
        assertTrue(events.isEmpty());

        // About 0.0004 degrees from poi:1's centre on each axis, which is inside its circle, so
        // exactly one enter is recorded.
        moveTo(48.8588, 2.2949);
        assertEquals(Arrays.asList("enter poi:1"), events);

        // A second point inside poi:1 must add no second enter; moving back out then gives the
        // single exit.
        moveTo(48.8590, 2.2950);
        moveTo(48.8700, 2.3000);
        assertEquals(Arrays.asList("enter poi:1", "exit poi:1"), events);
    }

    @Test
    public void withoutThePermissionNothingStartsAndNothingIsAsked()
    {
        geofenceManager.start(status -> statusCode[0] = status.getStatusCode());
        // Passes whether the callback reported a failure or never ran and left -1 in place.
        assertNotEquals(CommonStatusCodes.SUCCESS, statusCode[0]);
        // Start must not fall back to asking the user for the permission from the activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        moveTo(48.8588, 2.2949);
        assertTrue(events.isEmpty());
    }

    private void moveTo(double lat, double lng)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // the manager asks for an update a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Set after the wait, so the fix carries the advanced clock time and not the time from
        // before the wait.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.simulateLocation(location);
        // Runs the callbacks that the simulated fix posted to the main looper, so events is up to
        // date when the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
