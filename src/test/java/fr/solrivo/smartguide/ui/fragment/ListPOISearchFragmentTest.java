/*
 * Tests ListPOISearchFragment. It lays out headers and tours like the POI list, adds a SearchView
 * whose query filters the POI rows by title or cartel number, and keeps header rows in place.
 * rowsFor sets a query without submitting it, then reads the row titles from the list once it is
 * laid out again. The @Before step also gives red and blue colours for the search and close
 * buttons; the first test checks them as tints on the SearchView's own icons.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMAListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPOISearchFragmentTest
{
    private BackNavBarActivity activity;

    @Before
    public void openSearch()
    {
        activity = PoiGuide.open("search").start(BackNavBarActivity.class, PoiGuide.vc("ListPOISearchFragment",
                "list_tours", Arrays.asList("Hall", 0, "Garden", 1), "list_cell_type", 1,
                "lexique_color_search_bar_search_button", "#ff0000", "lexique_color_search_bar_close_button", "#0000ff"));
    }

    @Test
    public void aTitleOrCartelNumberFiltersTheRowsAndATapOpensThePoi()
    {
        // An empty query shows every row, in the same order as the plain list.
        assertEquals(Arrays.asList("Hall", "7. Vase", "Mona Lisa", "Garden", "1.2. Statue"), rowsFor(""));
        assertEquals(Arrays.asList("Hall", "Garden", "1.2. Statue"), rowsFor("1.2"));
        // "MONA" still finds "Mona Lisa", so matching ignores case.
        assertEquals(Arrays.asList("Hall", "Mona Lisa", "Garden"), rowsFor("MONA"));

        // The last query left Hall, Mona Lisa and Garden, so child 1 is Mona Lisa: POI idx 12 in
        // tour 0.
        PoiGuide.<SMAListView>laidOut(activity, R.id.list).getChildAt(1).performClick();
        ViewControllerDescription poi = PoiGuide.opened(activity);
        assertEquals(0, poi.getDescription("poi_tour_idx"));
        assertEquals(12, poi.getDescription("poi_poi_idx"));

        SearchView search = activity.findViewById(R.id.searchView);
        // Each colour is applied as a MULTIPLY filter, so #ff0000 must show up as a red filter on
        // the search icon.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), icon(search, "search_button").getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), icon(search, "search_close_btn").getColorFilter());
    }

    @Test
    public void aSearchThatMatchesNothingKeepsOnlyTheHeaders()
    {
        // Header rows survive a query that matches no POI.
        assertEquals(Arrays.asList("Hall", "Garden"), rowsFor("zebra"));
    }

    @Test
    public void pinterestCellsShowTheirImageAgainAndToursWithoutPoiListOrCartelNumberAreSearched()
    {
        // Cell type 7 with tours 0 to 3 and no headers. Tours with no POI list, or POIs with no
        // cartel number such as Bench, must still be searched.
        activity = PoiGuide.open("search").start(BackNavBarActivity.class, PoiGuide.vc("ListPOISearchFragment",
                "list_tours", Arrays.asList(0, 1, 2, 3), "list_cell_type", 7));
        assertEquals(Arrays.asList("1.2. Statue"), rowsFor("statue"));
        assertEquals(Arrays.asList("7. Vase", "Mona Lisa", "1.2. Statue", "Bench"), rowsFor(""));
        SMAListView list = PoiGuide.laidOut(activity, R.id.list);
        // The first two rows show their images again after a filtered query is cleared.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.row_image).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_image).getVisibility());
        // With no headers, a query that matches nothing leaves the list empty.
        assertEquals(Arrays.asList(), rowsFor("zebra"));
    }

    /**
     * Leaves the query in place, so later calls in the same test, and clicks on rows, see the
     * filtered list.
     */
    private List<String> rowsFor(String query)
    {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, false);
        SMAListView list = PoiGuide.laidOut(activity, R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        return titles;
    }

    /**
     * Finds a framework view inside the SearchView by its "android:id/" name through
     * getIdentifier.
     */
    private ImageView icon(SearchView search, String name)
    {
        return search.findViewById(activity.getResources().getIdentifier("android:id/" + name, null, null));
    }
}
