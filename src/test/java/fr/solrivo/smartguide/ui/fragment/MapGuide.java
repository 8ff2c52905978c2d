package fr.solrivo.smartguide.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;

/**
 * Test guide: a tour (idx 1) of two POIs on map 1, a 1000 x 800 plan; the structure holds the
 * given view controllers and class styles; mapFields are added to the map's JSON.
 */
public final class MapGuide
{
    static TestGuide write(String folder, String viewControllers, String classStyles, String mapFields)
    {
        TestGuide guide = new TestGuide(folder);
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [],"
                + " 'viewControllerDescriptions': [" + viewControllers + "], 'classStyleDescriptions': [" + classStyles + "]}");
        guide.json("app_content.json", "{'tours': [{'idx': 1, 'map_idx': 1, 'pois_idx': [1, 2]}],"
                + " 'pois': [" + poi(1, "Fountain", 0.25, 0.5, 48.8584, 2.2945) + ", " + poi(2, "Tower", 0.75, 0.5, 48.8606, 2.3376) + "],"
                + " 'medias': [{'idx': 5, 'filename': 'plan', 'full_width': 1000, 'full_height': 800, 'media_category': 18}],"
                + " 'maps': [{'idx': 1, 'title': 'Plan', 'media_role': {'media_idx': 5, 'role': 18}" + mapFields + "}]}");
        return guide;
    }

    private static String poi(int idx, String title, double x, double y, double lat, double lng)
    {
        return "{'idx': " + idx + ", 'cartel_number': '" + idx + "', 'title': '" + title + "', 'player_type': 0, 'map_points': [{'map_idx': 1,"
                + " 'map_x': " + x + ", 'map_y': " + y + ", 'map_lat': " + lat + ", 'map_lng': " + lng + ", 'geofencing_radius': 100}]}";
    }

    /** Answers the screen's pending permission request as the system dialog would (no result: dismissed). */
    static void answerPermission(Activity activity, int... result)
    {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar shown on the screen, null when none is. */
    static String snackbar(Activity activity)
    {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A GPS fix at (lat, lng), 3 s after the previous one (listeners ask for one every 2 s at most). */
    public static void moveTo(ShadowLocationManager locationManager, double lat, double lng)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
