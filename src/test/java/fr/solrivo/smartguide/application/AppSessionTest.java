/*
 * Checks that opening a guide folder builds an AppSession from its JSON files, and that beacon
 * ranging drives POI visibility and listener callbacks. The first test writes a structure and
 * content, opens the guide through TestGuide, and reads the parsed models, the style colours and
 * the absent optional files off the session. The second adds a beacon region and registers a
 * BeaconMapListener. It then feeds scans one at a time through scan(), which idles the main looper
 * after each so the session's callbacks have run before the assertions.
 */
package fr.solrivo.smartguide.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.estimote.sdk.BeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.beacon.BeaconMapListener;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest
{
    /**
     * Shared content: POI 1 links media 7 through its single media role, and tour 4 lists POIs 2
     * then 1, an order the first test checks is kept as written.
     */
    private static final String CONTENT = "{'pois': [{'idx': 1, 'title': 'One', 'medias_roles': [{'role': 15, 'media_idx': 7}]},"
            + " {'idx': 2}, {'idx': 3}], 'tours': [{'idx': 4, 'map_idx': 0, 'pois_idx': [2, 1]}],"
            + " 'medias': [{'idx': 7, 'filename': 'one.jpg', 'media_category': 1}], 'maps': []}";

    @Test
    public void newSessionReadsTheGuideAndLeavesMissingFilesNull()
    {
        TestGuide guide = new TestGuide("session");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [],"
                + " 'viewControllerDescriptions': [], 'classStyleDescriptions': [{'action': 'AppSession',"
                + " 'descriptions': {'app_color_status_bar': '#112233', 'app_color_title': '#445566'}}]}");
        guide.json("app_content.json", CONTENT);
        AppSession session = guide.open();

        assertEquals("Guide", session.appStructure.title);
        assertEquals(Arrays.asList(2, 1), session.appContent.getTour(4).pois_idx);
        Media photo = session.appContent.getPOI(1).mainPhoto();
        assertSame(session.appContent.getMedia(7), photo);
        assertEquals("one.jpg", photo.filename);
        // Both colours come from the AppSession class style; BACKGROUND_NAVBAR has no entry there,
        // so the next line expects its default.
        assertEquals("#112233", session.COLOR_STATUS_BAR);
        assertEquals("#445566", session.COLOR_TITLE);
        assertEquals("#FFFFFF", session.BACKGROUND_NAVBAR);
        // No app_description.json or beacon_region.json was written, so both stay null.
        assertNull(session.appDescription);
        assertNull(session.beaconRegion);
    }

    @Test
    public void rangingReportsTheRegionBeaconOfTheMinorAndHidesUndetectedPOIs()
    {
        TestGuide guide = new TestGuide("ranging");
        guide.json("app_content.json", CONTENT);
        guide.json("beacon_region.json", "{'major': 9, 'hide_poi_not_detected': true, 'beacons': ["
                + "{'minor': 1, 'tour_idx': 4, 'pois_idx': [1]}, {'minor': 2, 'pois_idx': [2]}, {'minor': 3, 'pois_idx': [3]}]}");
        AppSession session = guide.open();
        final List<String> events = new ArrayList<>();
        session.addBeaconMapListener(new BeaconMapListener()
        {
            @Override
            public void onBeaconDetected(Beacon beacon, int distance)
            {
                events.add("minor " + beacon.minor + " major " + distance);
            }

            @Override
            public void noBeaconDetected()
            {
                events.add("none");
            }
        });
        // Runs what was posted to the main looper while the session opened and the listener was
        // added, before any scan.
        ShadowLooper.idleMainLooper();
        POI one = session.appContent.getPOI(1), two = session.appContent.getPOI(2), three = session.appContent.getPOI(3);

        scan(9, 3);
        // Region beacon minor 3 lists only POI 3, so with hide_poi_not_detected set, POIs 1 and 2
        // hide.
        assertTrue(one.isHidden && two.isHidden && !three.isHidden);
        // a beacon listed before the last one detected: the POIs of every other beacon hide
        scan(9, 2);
        assertTrue(one.isHidden && !two.isHidden && three.isHidden);
        // a beacon of another major with a minor of the region is not this region's
        scan(5, 3);
        assertTrue(one.isHidden && !two.isHidden && three.isHidden);
        // Minor 8 belongs to no beacon of the region, so every POI hides and the listener hears
        // noBeaconDetected.
        scan(9, 8);
        assertTrue(one.isHidden && two.isHidden && three.isHidden);
        BeaconManager.onBeaconsScanned(Collections.<com.estimote.sdk.Beacon>emptyList());
        ShadowLooper.idleMainLooper();
        // Trace of the five scans: minors 3 and 2 of major 9 report their beacons with 9 as the
        // second argument, while major 5, minor 8 and the empty list each give none.
        assertEquals(Arrays.asList("minor 3 major 9", "minor 2 major 9", "none", "none", "none"), events);
    }

    /**
     * Hands one Estimote beacon with the given major and minor to BeaconManager.onBeaconsScanned,
     * then idles the main looper so the resulting callbacks and visibility changes land before the
     * caller asserts.
     */
    private static void scan(int major, int minor)
    {
        BeaconManager.onBeaconsScanned(Collections.singletonList(new com.estimote.sdk.Beacon(null, major, minor)));
        ShadowLooper.idleMainLooper();
    }
}
