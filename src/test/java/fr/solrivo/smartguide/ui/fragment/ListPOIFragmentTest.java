/*
 * Tests ListPOIFragment. "list_tours" mixes header strings and tour indices, giving a header row
 * for each string followed by rows for that tour's POIs. A row title is prefixed with the cartel
 * number when the POI has one. Tapping a POI row opens a POIFatherSonsFragment page with the tour
 * and POI index, while header rows ignore taps. The second test covers a grid cell type and a
 * background cell colour that includes alpha.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMAListView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListPOIFragmentTest
{
    @Test
    public void headersThenTourRowsAndATapOpensThePoiInItsTour()
    {
        TestGuide guide = PoiGuide.open("listpoi");
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class,
                PoiGuide.vc("ListPOIFragment", "list_tours", Arrays.asList("Hall", 0, "Garden", 1), "list_cell_type", 1));
        SMAListView list = PoiGuide.laidOut(activity, R.id.list);

        // Five rows: the header Hall, tour 0's two POIs, the header Garden, and tour 1's single
        // POI.
        assertEquals(5, list.getChildCount());
        String[] titles = {"Hall", "7. Vase", "Mona Lisa", "Garden", "1.2. Statue"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());

        View header = list.getChildAt(0);
        // Header rows are disabled, so the tap below must start no activity.
        assertFalse(header.isEnabled());
        tap(header);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 4 is Statue, so the POI opens in tour 1 with POI idx 13.
        tap(list.getChildAt(4));
        ViewControllerDescription poi = PoiGuide.opened(activity);
        assertEquals("fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment", poi.action);
        assertEquals(1, poi.getDescription("poi_tour_idx"));
        assertEquals(13, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void gridCellsWithoutImageTakeATapAndCellColoursMayHaveAlpha()
    {
        TestGuide guide = PoiGuide.open("listpoi");
        BackNavBarActivity grid = guide.start(BackNavBarActivity.class,
                PoiGuide.vc("ListPOIFragment", "list_tours", Arrays.asList(1), "list_cell_type", 101, "list_int_grid_column", 2));
        // In a two-column grid of tour 1 alone, the first cell is Statue; it has no image and must
        // still take the tap.
        tap(PoiGuide.<SMAListView>laidOut(grid, R.id.list).getChildAt(0));
        assertEquals(13, PoiGuide.opened(grid).getDescription("poi_poi_idx"));

        // The colour "#80ffffff" carries an alpha byte; tours 0 and 1 with no headers give 2 + 1 =
        // 3 rows.
        BackNavBarActivity list = guide.start(BackNavBarActivity.class,
                PoiGuide.vc("ListPOIFragment", "list_tours", Arrays.asList(0, 1), "list_cell_type", 1, "list_bkg_cell_color", "#80ffffff"));
        assertEquals(3, PoiGuide.<SMAListView>laidOut(list, R.id.list).getChildCount());
    }

    /**
     * Sends a DOWN and an UP at (1, 1) through touch dispatch rather than performClick, so a
     * disabled header receives the same gesture as a real tap. It then idles the main looper so
     * any click work that was posted runs.
     */
    private static void tap(View view)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }
}
