/*
 * Checks the right-hand action button of BackNavBarActivity, which moves the screen along view
 * controller descriptions linked by default_right_action_id. Each test builds a guide structure,
 * starts the activity on description 1, clicks the button and then reads which WebViewFragment
 * fills the animated container and what the title bar shows. The first test walks a three-step
 * chain to its end. The second points the action at a description that yields no fragment.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.fragment.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class BackNavBarActivityTest
{
    @Test
    public void theRightActionFlipsAlongTheChainOfViewControllers()
    {
        TestGuide guide = new TestGuide("detail");
        // The chain runs 1 → 5 → 3, and description 3 has no default_right_action_id, so the walk
        // has to stop on 3.
        guide.json("app_structure.json", "{'action': 'ListActivity', 'viewControllers': [1], 'viewControllerDescriptions': ["
                + "{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One', 'default_right_action_id': 5}},"
                + " {'idx': 5, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Five', 'default_tab_icon': 'five.png', 'default_right_action_id': 3}},"
                + " {'idx': 3, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Three', 'default_tab_icon': 'three.png'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
        ImageButton action = activity.findViewById(R.id.btn_action);
        assertShows(activity, 1, "One");

        action.performClick();
        // Idling the main looper runs whatever work the click posted, so the next assertion sees
        // the replaced fragment and title.
        ShadowLooper.idleMainLooper();
        assertShows(activity, 5, "Five");
        action.performClick();
        ShadowLooper.idleMainLooper();
        assertShows(activity, 3, "Three");
        // With no further right action on description 3, the button must stop taking clicks and
        // show no image.
        assertFalse(action.isClickable());
        assertNull(action.getDrawable());
    }

    @Test
    public void aRightActionWithoutFragmentLeavesThePageAsItIs()
    {
        TestGuide guide = new TestGuide("detail");
        guide.json("app_structure.json", "{'action': 'ListActivity', 'viewControllers': [1], 'viewControllerDescriptions': ["
                + "{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One', 'default_right_action_id': 2}},"
                + " {'idx': 2, 'action': 'fr.solrivo.smartguide.ui.fragment.NoSuchFragment', 'descriptions': {'default_title': 'Two', 'default_tab_icon': 'two.png'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));

        activity.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(activity, 1, "One");
    }

    /**
     * Reads the fragment in R.id.animate_layout, requires it to be a WebViewFragment, and compares
     * the idx of the ViewControllerDescription found in its arguments under
     * INTENT_EXTRA_VIEW_CONTROLLER.
     */
    private static void assertShows(BackNavBarActivity activity, int idx, String title)
    {
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.animate_layout);
        assertTrue(page instanceof WebViewFragment);
        assertEquals(idx, ((ViewControllerDescription) page.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx);
        // R.id.title is a ViewGroup, and its first child is the TextView that holds the shown
        // title.
        assertEquals(title, ((TextView) ((ViewGroup) activity.findViewById(R.id.title)).getChildAt(0)).getText().toString());
    }
}
