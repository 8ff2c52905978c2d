/*
 * Tests MapFragment. markers() collects the children of the map view's second child, its marker
 * layer, that match a class: ImageView for pins and ViewGroup for callouts. MapBeaconFragmentTest
 * uses the same helper. Clicking a pin shows a callout styled from the class-style description,
 * and clicking that callout opens the POI page. A POI page's map button opens a map with only that
 * POI pinned and its callout already shown, or a map with no pin when the POI has no point on that
 * map.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.utils.StructureManager;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest
{
    /**
     * The marker layer is child 1 of SMAMapView; child 0 holds the tiles that
     * MapBeaconFragmentTest samples. Results keep the order of the layer's children.
     */
    static List<View> markers(Activity activity, Class<?> type)
    {
        ViewGroup layer = (ViewGroup) ((SMAMapView) activity.findViewById(R.id.map)).getChildAt(1);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++)
            if (type.isInstance(layer.getChildAt(i)))
                found.add(layer.getChildAt(i));
        return found;
    }

    @Test
    public void aPinPerPoiWhoseCalloutOpensThePoiInTheClassStyle()
    {
        // The callout background colour comes only from the class-style entry for MapFragment, not
        // from the view controller, so the test shows that class styles reach the map.
        TestGuide guide = MapGuide.write("map", "{'idx': 1, 'action': 'MapFragment', 'descriptions': {'map_tour': 1}}",
                "{'action': 'MapFragment', 'descriptions': {'map_color_callout_bkg': '#336699'}}", "");
        guide.open();
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
        ShadowLooper.idleMainLooper();

        List<View> pins = markers(activity, ImageView.class);
        assertEquals(2, pins.size());
        assertEquals("2. Tower", pins.get(1).getContentDescription());
        // A pin carries its POI label as its content description, and clicking it opens a callout
        // with the same label.
        pins.get(1).performClick();
        ViewGroup callout = (ViewGroup) markers(activity, ViewGroup.class).get(0);
        assertEquals("2. Tower", ((TextView) callout.getChildAt(0)).getText().toString());
        // "#336699" comes back as the opaque ARGB value 0xFF336699.
        assertEquals(0xFF336699, ((GradientDrawable) callout.getBackground()).getColor().getDefaultColor());

        // Clicking the callout starts a BackNavBarActivity for POI 2.
        callout.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ViewControllerDescription poi = (ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void thePoiMapButtonShowsThatPoiAloneWithItsCallout()
    {
        TestGuide guide = MapGuide.write("map1", "", "", "");
        guide.open();
        BackNavBarActivity page = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Tower", 0, 1, 2));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.poi_button_map).performClick();

        // Builds the activity the map button started from its recorded intent.
        BackNavBarActivity map = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, markers(map, ImageView.class).size());
        ViewGroup callout = (ViewGroup) markers(map, ViewGroup.class).get(0);
        assertEquals("2. Tower", ((TextView) callout.getChildAt(0)).getText().toString());
        callout.performClick();
        // A callout on this single-POI map opens nothing, since the map was reached from that
        // POI's own page.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void thePoiMapButtonOfAPoiWithNoPointOnTheToursMapShowsTheMapWithoutPin()
    {
        TestGuide guide = MapGuide.write("map2", "", "", "");
        // Moves POI 2's first map point onto map 2, so the POI no longer has a point on the map
        // the button opens.
        guide.open().appContent.getPOI(2).map_points.get(0).map_idx = 2;
        BackNavBarActivity page = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Tower", 0, 1, 2));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.poi_button_map).performClick();

        BackNavBarActivity map = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, markers(map, ImageView.class).size());
    }
}
