/*
 * Checks the containers that show several child view controllers: a tab container in pager and in
 * fragment-container mode, and a flip container driven by an action button. open builds a guide
 * where view controller 7 wraps web pages 2 and 1 in that order, so the first child is titled Two
 * and the second One. The container's pager and child fragment are both looked up with id 7, the
 * container's idx.
 */
package fr.solrivo.smartguide.ui.fragment.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;

@RunWith(RobolectricTestRunner.class)
public class ContainerFragmentsTest
{
    /** Opens the detail screen on view controller 7, a container over web pages 2 and 1. */
    private static BackNavBarActivity open(String action, String extra)
    {
        // The guide folder is named after the action, so each container type gets its own folder.
        TestGuide guide = new TestGuide(action);
        // extra is appended inside the container's descriptions, so it must start with a comma.
        guide.json("app_structure.json", "{'action': 'ListActivity', 'viewControllers': [7], 'viewControllerDescriptions': ["
                + "{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One'}},"
                + " {'idx': 2, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Two'}},"
                + " {'idx': 7, 'action': '" + action + "', 'descriptions': {'default_title': 'Container', 'default_view_controllers': [2, 1]" + extra + "}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        return guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(7));
    }

    @Test
    public void nestedTabsPageThroughTheChildViewControllers()
    {
        BackNavBarActivity activity = open("TabFragment", "");
        SMATabLayout tab = activity.findViewById(R.id.tab_frag);
        SMAViewPager pager = activity.findViewById(7);
        // There is one tab per child, in default_view_controllers order.
        assertEquals(2, tab.getTabCount());
        assertEquals("Two", tab.getTabAt(0).getContentDescription());
        tab.getTabAt(1).select();
        // Selecting tab 1 moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void nestedTabsInFragmentContainerModeSwapTheChildren()
    {
        BackNavBarActivity activity = open("TabFragment", ", 'tabMode': 'fragmentContainer'");
        SMATabLayout tab = activity.findViewById(R.id.tab_frag);
        // In fragment-container mode the pager is hidden and the current child is a fragment
        // placed in the view with id 7.
        assertEquals(View.GONE, activity.findViewById(R.id.pager_frag).getVisibility());
        assertEquals(2, shownIdx(activity));
        tab.getTabAt(1).select();
        // The fragment swap goes through the main looper, so pending work must run before the
        // shown child is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shownIdx(activity));
    }

    @Test
    public void theActionButtonFlipsThroughTheChildrenAndWrapsAround()
    {
        BackNavBarActivity activity = open("FlipFragment", "");
        SMAViewPager pager = activity.findViewById(7);
        View action = activity.findViewById(R.id.btn_action);
        // Each press advances one page, and from the last page it returns to page 0.
        action.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The title bar follows the page that is shown.
        assertEquals("One", title(activity));
        action.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Two", title(activity));
    }

    private static int shownIdx(Activity activity)
    {
        Fragment page = activity.getFragmentManager().findFragmentById(7);
        assertNotNull(page);
        // The child's view controller travels in the fragment's arguments under the same key that
        // intents use.
        return ((ViewControllerDescription) page.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx;
    }

    private static String title(Activity activity)
    {
        // The title view is a container whose first child holds the text.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }
}
