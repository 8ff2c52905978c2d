/*
 * Checks the transcript screen. open builds a guide with a single POI, idx 4, and starts
 * LongTextActivity with an HTML body and a title passed as intent extras. It keeps the controller
 * so that a test can drive the lifecycle. One test checks the wrapped HTML and that a tap closes
 * the screen. The other feeds links to the web view client and reads the intents they start.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import java.util.concurrent.TimeUnit;

/** The transcript, opened by a POI page's transcript button. */
@RunWith(RobolectricTestRunner.class)
public class LongTextActivityTest
{
    /**
     * Kept by open so that linksOpenThePOIOrTheWebPage can pause and resume the activity between
     * two links.
     */
    private ActivityController<LongTextActivity> controller;

    private LongTextActivity open()
    {
        TestGuide guide = new TestGuide("transcript");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [{'idx': 4, 'title': 'Bowl', 'player_type': 2}], 'tours': [], 'maps': [], 'medias': []}");
        guide.open();
        Intent intent = guide.intent(LongTextActivity.class, null).putExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, "<p>All about it</p>")
                .putExtra(InitConfig.INTENT_EXTRA_TITLE, "Vase");
        controller = Robolectric.buildActivity(LongTextActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void showsTheTextAndClosesOnATap()
    {
        LongTextActivity activity = open();
        WebView text = activity.findViewById(R.id.long_text_web_view);
        // The body must be loaded inside the long_text_activity div, not on its own.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<div id=\"long_text_activity\"><p>All about it</p></div>"));

        // A single tap is a down event and an up event 50 ms apart at the same point, 100, 300,
        // sent to the decor view.
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        // Advancing past the double-tap timeout plus 50 ms lets a single tap be confirmed, which
        // happens only after that timeout passes without a second tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenThePOIOrTheWebPage()
    {
        LongTextActivity activity = open();
        WebView text = activity.findViewById(R.id.long_text_web_view);
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "poi://4");
        ViewControllerDescription poi = (ViewControllerDescription) shadowOf(activity).getNextStartedActivity().getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("fr.solrivo.smartguide.ui.fragment.POILongTextFragment", poi.action);
        // The second link is followed after a pause and resume, so it is checked with the activity
        // back in the foreground, as after returning from the POI screen.
        controller.pause().resume();
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "http://example.org/");
        ViewControllerDescription web = (ViewControllerDescription) shadowOf(activity).getNextStartedActivity().getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // A web link opens a screen whose default title is the URL's host.
        assertEquals("example.org", web.getDescription("default_title"));
    }
}
