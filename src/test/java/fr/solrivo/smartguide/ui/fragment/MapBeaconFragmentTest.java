/*
 * Tests MapBeaconFragment with native graphics, so map tiles can be drawn into a bitmap and
 * sampled. Setup writes three beacon maps (idx 1, 2 and 4) on tour 1, all in tracking mode 2, and
 * a TabFragment (idx 3) holding them. It adds a beacon region with major 1, where minor 7 points
 * to layer "hall" and POI 2 and minor 8 to layer "shop" and POI 1, plus solid red and blue tiles
 * for those layers. scan() delivers one ranging result, while layerColor and shown read back the
 * tile colour, the callout text and which pins are visible.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapBeaconFragmentTest
{
    private TestGuide guide;

    @Before
    public void setUp()
    {
        guide = MapGuide.write("beacon", "{'idx': 1, 'action': 'MapBeaconFragment', 'descriptions': {'default_title': 'Hall', 'map_tour': 1, 'map_beacon_tracking_mode': 2}},"
                + " {'idx': 2, 'action': 'MapBeaconFragment', 'descriptions': {'default_title': 'East', 'map_tour': 1, 'map_beacon_tracking_mode': 2}},"
                + " {'idx': 4, 'action': 'MapBeaconFragment', 'descriptions': {'default_title': 'West', 'map_tour': 1, 'map_beacon_tracking_mode': 2}},"
                + " {'idx': 3, 'action': 'TabFragment', 'descriptions': {'default_title': 'Maps', 'default_view_controllers': [1, 2, 4]}}", "", "");
        // With hide_poi_not_detected set, only the POIs of the current beacon keep visible pins.
        guide.json("beacon_region.json", "{'major': 1, 'hide_poi_not_detected': true, 'beacons': [{'minor': 7, 'tour_idx': 1, 'map_layer_name': 'hall', 'pois_idx': [2]},"
                + " {'minor': 8, 'tour_idx': 1, 'map_layer_name': 'shop', 'pois_idx': [1]}]}");
        guide.file("hall_25_01.png", png(Color.RED));
        guide.file("shop_25_01.png", png(Color.BLUE));
        guide.open();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Encodes a 4 x 4 bitmap of one solid colour as PNG, so any pixel sampled from a drawn tile of
     * that layer has that colour.
     */
    private static byte[] png(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** One ranging result of the beacons with these minors. */
    private static void scan(int... minors)
    {
        List<Beacon> beacons = new ArrayList<>();
        for (int minor : minors)
            beacons.add(new Beacon(null, 1, minor));
        BeaconManager.onBeaconsScanned(beacons);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws the map's first child (the tiles) into a bitmap and samples pixel (10, 10); 0, fully
     * transparent, means no beacon layer is drawn.
     */
    private static int layerColor(Activity activity)
    {
        View tiles = ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(tiles.getWidth(), tiles.getHeight(), Bitmap.Config.ARGB_8888);
        tiles.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /**
     * Returns the first callout's text, plus " +1" when the first pin is visible and " +2" when
     * the second is. For example "2. Tower +2" means Tower's callout is open and only pin 2 shows.
     */
    private static String shown(Activity activity)
    {
        List<View> pins = MapFragmentTest.markers(activity, ImageView.class);
        String callout = ((TextView) ((ViewGroup) MapFragmentTest.markers(activity, ViewGroup.class).get(0)).getChildAt(0)).getText().toString();
        return callout + (pins.get(0).getVisibility() == View.VISIBLE ? " +1" : "") + (pins.get(1).getVisibility() == View.VISIBLE ? " +2" : "");
    }

    @Test
    public void aBeaconShowsItsLayerAndCalloutAndHidesTheOtherPois()
    {
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
        ShadowLooper.idleMainLooper();
        // Before any beacon is seen, no layer is drawn.
        assertEquals(0, layerColor(activity));

        // Minor 7 brings up the red hall layer, opens POI 2's callout and hides POI 1's pin.
        scan(7);
        assertEquals(Color.RED, layerColor(activity));
        assertEquals("2. Tower +2", shown(activity));

        // a map that is gone takes no more beacons
        Fragment map = activity.getFragmentManager().findFragmentById(R.id.animate_layout);
        activity.getFragmentManager().beginTransaction().remove(map).commitNow();
        // Four sightings of minor 8 are enough to switch layers on a live map; here the removed
        // fragment must take none of them without failing.
        for (int i = 0; i < 4; i++)
            scan(8);
    }

    @Test
    public void anotherBeaconTakesOverAfterRepeatedSightingsAndTwentyMissesRestoreTheMap()
    {
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
        scan(7);
        scan(8);
        scan(8);
        scan(8);
        // With minor 7 current, three sightings of minor 8 are not enough, so the red layer stays.
        assertEquals(Color.RED, layerColor(activity));
        scan(8);
        // The fourth sighting of minor 8 switches to the blue shop layer and to POI 1.
        assertEquals(Color.BLUE, layerColor(activity));
        assertEquals("1. Fountain +1", shown(activity));

        // Nineteen empty scans in a row keep the blue layer.
        for (int i = 0; i < 19; i++)
            scan();
        assertEquals(Color.BLUE, layerColor(activity));
        scan();
        // The twentieth miss clears the layer and shows both pins again, while the callout stays
        // on Fountain.
        assertEquals(0, layerColor(activity));
        assertEquals("1. Fountain +1 +2", shown(activity));
    }

    @Test
    public void aTabContainerMovesToTheMapOfTheBeaconsTour()
    {
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(3));
        ShadowLooper.idleMainLooper();
        // the pager takes the tab view controller's idx as its id
        ViewPager pager = activity.findViewById(3);
        assertEquals(0, pager.getCurrentItem());
        // the last map of the beacon's tour is shown, and the pager creates its neighbour while
        // the session hands the beacon on
        scan(7);
        // Item 2 is map idx 4, the last entry in [1, 2, 4].
        assertEquals(2, pager.getCurrentItem());

        // once detached, the container leaves its pager alone
        pager.setCurrentItem(0);
        Fragment tabs = activity.getFragmentManager().findFragmentById(R.id.animate_layout);
        activity.getFragmentManager().beginTransaction().detach(tabs).commitNow();
        scan(7);
        assertEquals(0, pager.getCurrentItem());
    }
}
