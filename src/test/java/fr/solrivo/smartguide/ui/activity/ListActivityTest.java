/*
 * Checks that ListActivity shows one row for each top-level view controller, and that tapping a
 * row opens that controller in BackNavBarActivity.
 */
package fr.solrivo.smartguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMAListView;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest
{
    @Test
    public void aRowPerTopLevelViewControllerOpensIt()
    {
        TestGuide guide = new TestGuide("list");
        // viewControllers puts VC 2, a keypad, before VC 1, a web page, so row 0 is VC 2.
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [2, 1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One'}},"
                + " {'idx': 2, 'action': 'KeypadPOIFragment', 'descriptions': {'default_title': 'Two'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        ListActivity activity = guide.start(ListActivity.class, null);

        // The list is laid out before counting so its two rows exist as children.
        SMAListView list = TestGuide.laidOut(activity.findViewById(R.id.list));
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The tapped VC, a KeypadPOIFragment, opens in BackNavBarActivity.
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
    }
}
