/*
 * Tests ListRelatedPOIFragment through the related-POI button on a POI page of tour 0. more()
 * opens that page for a given POI, clicks the button and returns the view controller it opens.
 * When a POI has several related POIs, the button opens a ListRelatedPOIFragment listing them.
 * When it has a single one, it goes straight to that POI's POIFatherSonsFragment page in the same
 * tour.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.utils.StructureManager;

@RunWith(RobolectricTestRunner.class)
public class ListRelatedPOIFragmentTest
{
    private TestGuide guide;

    @Before
    public void openGuide()
    {
        guide = PoiGuide.open("related");
    }

    @Test
    public void theMoreButtonListsTheRelatedPoisAndARowOpensOne()
    {
        // Vase, idx 11, has two related POIs, so the button opens the list.
        ViewControllerDescription related = more(11, "Vase");
        assertEquals("fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment", related.action);

        BackNavBarActivity list = guide.start(BackNavBarActivity.class, related);
        SMAListView rows = PoiGuide.laidOut(list, R.id.list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Mona Lisa", ((TextView) rows.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("1.2. Statue", ((TextView) rows.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

        // Row 1 is Statue; it opens with tour idx 0, the tour of the page the list came from, and
        // POI idx 13.
        rows.getChildAt(1).performClick();
        ViewControllerDescription poi = PoiGuide.opened(list);
        assertEquals(0, poi.getDescription("poi_tour_idx"));
        assertEquals(13, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void aSingleRelatedPoiOpensDirectlyInTheCurrentTour()
    {
        // Mona Lisa, idx 12, has Statue as its only related POI, so no list page comes in between.
        ViewControllerDescription poi = more(12, "Mona Lisa");
        assertEquals("fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment", poi.action);
        assertEquals(0, poi.getDescription("poi_tour_idx"));
        assertEquals(13, poi.getDescription("poi_poi_idx"));
    }

    /** Taps the "more" button of a POI page of tour 0 and gives the view controller it opens. */
    private ViewControllerDescription more(int poiIdx, String title)
    {
        BackNavBarActivity page = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), title, 0, 0, poiIdx));
        page.findViewById(R.id.poi_button_related_poi).performClick();
        return PoiGuide.opened(page);
    }
}
