/*
 * Tests SMAListView on a bare Activity with the plain Application from @Config, so no guide is
 * needed. listView adds the list as content and calls initData with a column count, the rows and a
 * listener. The listener writes each row's title into text1 and records the row in bound. The main
 * looper is then idled so the rows are laid out and bound before any assertion. row builds an
 * SMADataView from a layout resource id and a title.
 */
package fr.solrivo.smartguide.ui.components.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMAListViewTest {

    /**
     * Rows in the order the listener bound them. The first test compares this with the order of
     * the list it passed in.
     */
    private final List<SMADataView> bound = new ArrayList<>();

    private SMAListView listView(int columns, List<SMADataView> rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAListView listView = new SMAListView(activity, null);
        activity.setContentView(listView);
        listView.initData(columns, rows, new SMAListListener() {
            @Override
            public void onBindViewHolder(View itemView, SMADataView data) {
                ((TextView) itemView.findViewById(android.R.id.text1)).setText(data.getTitle());
                bound.add(data);
            }
        });
        // Without idling, the list may not have laid out or bound any row yet, and
        // findViewByPosition would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return listView;
    }

    private static SMADataView row(int layout, String title) {
        SMADataView row = new SMADataView(layout);
        row.setTitle(title);
        return row;
    }

    @Test
    public void eachRowIsInflatedFromItsLayoutAndBoundAndReloadReplacesTheRows() {
        SMADataView header = row(android.R.layout.simple_list_item_1, "Header");
        SMADataView poi = row(android.R.layout.simple_list_item_2, "POI");
        SMAListView listView = listView(1, Arrays.asList(header, poi));

        assertEquals(Arrays.asList(header, poi), bound);
        View first = listView.getLayoutManager().findViewByPosition(0);
        View second = listView.getLayoutManager().findViewByPosition(1);
        // simple_list_item_1 has no text2 while simple_list_item_2 does. This shows that each row
        // was inflated from its own layout.
        assertNull(first.findViewById(android.R.id.text2));
        assertNotNull(second.findViewById(android.R.id.text2));
        assertEquals("POI", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());

        // reloadData drops the old rows. After idling, only the single new row is a child.
        listView.reloadData(Arrays.asList(row(android.R.layout.simple_list_item_1, "Found")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.getChildCount());
        assertEquals("Found", ((TextView) listView.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void moreThanOneColumnLaysTheRowsOutInAGrid() {
        List<SMADataView> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            rows.add(row(android.R.layout.simple_list_item_1, "cell " + i));
        SMAListView listView = listView(3, rows);

        // Three columns give a GridLayoutManager with a span count of 3.
        assertEquals(3, ((GridLayoutManager) listView.getLayoutManager()).getSpanCount());
        View[] cells = new View[4];
        for (int i = 0; i < 4; i++)
            cells[i] = listView.getLayoutManager().findViewByPosition(i);
        // Four cells in three columns put cells 0 to 2 on the first row. Cell 3 starts the second
        // row in column 0, directly under cell 0. Each cell is a third of the list width, give or
        // take 1 for rounding.
        assertEquals(cells[0].getTop(), cells[2].getTop());
        assertEquals(listView.getWidth() / 3, cells[0].getWidth(), 1);
        assertEquals(cells[0].getLeft(), cells[3].getLeft());
        assertEquals(cells[0].getBottom(), cells[3].getTop());
    }
}
