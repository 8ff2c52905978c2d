/*
 * Checks a father POI page built from the PoiGuide "fathersons" fixture. Its sons list shows one
 * row per son in a set order, and the related-POI button stays hidden. A tapped son opens as a
 * short-text POI page in the father's tour. A page opened in another tour lists the father as its
 * row.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
public class POIFatherSonsFragmentTest
{
    @Test
    public void aFatherListsItsSonsAndASonOpensInTheFathersTour()
    {
        TestGuide guide = PoiGuide.open("fathersons");
        // Arguments are title, player type 4, tour 1 and POI 13.
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Statue", 4, 1, 13));
        assertEquals(View.GONE, activity.findViewById(R.id.poi_button_related_poi).getVisibility());

        SMAListView sons = PoiGuide.laidOut(activity, R.id.father_sons_list);
        assertEquals(2, sons.getChildCount());
        assertEquals("Vase", ((TextView) sons.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Mona Lisa", ((TextView) sons.getChildAt(1).findViewById(R.id.row_title)).getText().toString());

        sons.getChildAt(0).performClick();
        ViewControllerDescription poi = PoiGuide.opened(activity);
        assertEquals("fr.solrivo.smartguide.ui.fragment.POIShortTextFragment", poi.action);
        // The son opens in tour 1, the tour its father was shown in.
        assertEquals(1, poi.getDescription("poi_tour_idx"));
        assertEquals(11, poi.getDescription("poi_poi_idx"));

        // a son without image is listed too
        activity = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Bench", 4, 3, 14));
        sons = PoiGuide.laidOut(activity, R.id.father_sons_list);
        assertEquals("Statue", ((TextView) sons.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
    }
}
