/*
 * Tests EvvivoFragment hosted by BackNavBarActivity, built from a TestGuide whose app structure
 * has a single view controller using that fragment and whose content holds one POI with idx 3. One
 * test gives the guide a tracker file and checks that the fragment logs the engine's refusal while
 * the activity stays open. The other fakes image recognitions by calling onImageRecognized
 * directly with a proxied ImageTarget, and checks which target names start a POI page and which
 * start nothing.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvivo.tracker.ImageTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

@RunWith(RobolectricTestRunner.class)
public class EvvivoFragmentTest
{
    @Test
    public void theEngineRefusesTheLicenceKeySoNoTrackerIsCreated()
    {
        TestGuide guide = guide("ar");
        // Once a tracker file is present the fragment tries to load it; the expected log shows
        // that load failing on the licence key.
        guide.file("tracker.wtc", new byte[]{1, 2, 3});
        BackNavBarActivity activity = start(guide);
        // Comparing the whole filtered log list means any extra message under the fragment's tag
        // fails the test, not just a missing one.
        assertEquals("[Failed to load target collection resource. Reason: The licence key was refused]", logs().toString());
        assertFalse(activity.isFinishing());
    }

    /** Recognitions are handed in as the engine would, behind its licence check. */
    @Test
    public void aRecognisedTargetOpensItsPOIAndANameThatDoesNotParseOpensNothing()
    {
        BackNavBarActivity activity = start(guide("ar_names"));
        // Neither "poi_x" nor "poi" yields a POI number, so no activity may be started by either
        // name.
        recognise(activity, "poi_x");
        recognise(activity, "poi");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The number after the underscore selects POI idx 3, the only POI in the content, and it
        // opens as a POILongTextFragment page in a new BackNavBarActivity.
        recognise(activity, "poi_3");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        ViewControllerDescription poiPage = (ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("fr.solrivo.smartguide.ui.fragment.POILongTextFragment", poiPage.action);
        assertEquals(3, poiPage.getDescription("poi_poi_idx"));
    }

    private static TestGuide guide(String folder)
    {
        TestGuide guide = new TestGuide(folder);
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'EvvivoFragment', 'descriptions': {'default_title': 'AR'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [{'idx': 3, 'title': 'Three', 'player_type': 2}], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        return guide;
    }

    private static BackNavBarActivity start(TestGuide guide)
    {
        // Launches view controller 1, the EvvivoFragment one, then idles the main looper so work
        // the fragment posts during start-up runs, including any loading log.
        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Finds the fragment in the animate_layout container and builds a dynamic proxy ImageTarget
     * whose getName returns the given name and whose other methods return null. The first argument
     * of onImageRecognized is passed as null.
     */
    private static void recognise(BackNavBarActivity activity, final String name)
    {
        EvvivoFragment fragment = (EvvivoFragment) activity.getFragmentManager().findFragmentById(R.id.animate_layout);
        ImageTarget target = (ImageTarget) Proxy.newProxyInstance(ImageTarget.class.getClassLoader(), new Class<?>[]{ImageTarget.class},
                (proxy, method, args) -> "getName".equals(method.getName()) ? name : null);
        fragment.onImageRecognized(null, target);
    }

    /**
     * Keeps only the fragment's own log lines, dropping those that start with "url loaded" or
     * "GLView", so the refusal test sees just the failure message.
     */
    private static List<String> logs()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvvivoFragment"))
            if (!item.msg.startsWith("url loaded") && !item.msg.startsWith("GLView"))
                messages.add(item.msg);
        return messages;
    }
}
