/*
 * Checks the POI page with a fading toolbar when it is the root screen. The test declares a
 * NavbarActivity root whose view controller is a PoiFragment for POI 1, with one image and a long
 * text. It reaches the page the way the app does, through the splash screen's timer. It then
 * checks the titles, the hidden empty subtitle and the hidden loader. Finally it scrolls just past
 * the image and expects the navbar title to show and the toolbar to turn the primary colour.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.ui.activity.SplashActivity;

import java.time.Duration;

/** The POI page with a fading toolbar as the root screen: the first view controller of the main session. */
@RunWith(RobolectricTestRunner.class)
public class NavbarActivityTest
{
    @Test
    public void showsThePOIAndColoursTheToolbarOnceScrolledPastTheImage()
    {
        TestGuide guide = new TestGuide("navbar");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'NavbarActivity', 'viewControllers': [9], 'classStyleDescriptions': [],"
                + " 'viewControllerDescriptions': [{'idx': 9, 'action': 'fr.solrivo.smartguide.ui.fragment.poi.PoiFragment', 'descriptions': {'poiIdx': 1}}]}");
        // new String(new char[80]) holds 80 NUL characters, and each one becomes <p>Line</p>. The
        // 80 paragraphs make the page tall enough to scroll past the image.
        guide.json("app_content.json", "{'pois': [{'idx': 1, 'title': 'Vase', 'subtitle': '', 'long_text': '" + new String(new char[80]).replace("\0", "<p>Line</p>")
                + "', 'medias_roles': [{'role': 15, 'media_idx': 1}]}], 'tours': [], 'maps': [], 'medias': [{'idx': 1, 'filename': 'a.png', 'media_category': 1}]}");
        // Clearing the session list before opening lets session index 0, passed to the splash
        // below, refer to the guide opened here.
        MainApp.appSessionList.clear();
        guide.open();
        // the launcher's splash screen opens the root action when its timer ends
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(TestGuide.context(), SplashActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0)).setup().get();
        // Five seconds of main-looper time lets the splash timer run out, and the splash then
        // starts the root action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        NavbarActivity activity = Robolectric.buildActivity(NavbarActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals("Vase", ((TextView) activity.findViewById(R.id.partial_navbar_title)).getText().toString());
        assertEquals("Vase", ((TextView) activity.findViewById(R.id.partial_poi_text_title)).getText().toString());
        // An empty subtitle hides its view instead of showing blank text.
        assertEquals(View.GONE, activity.findViewById(R.id.partial_poi_text_subtitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_poi_loader_layout).getVisibility());

        ScrollView scroll = activity.findViewById(R.id.fragment_poi_scroll_layout);
        // Scrolling to the image layout's height plus one puts the scroll position one pixel past
        // the bottom of the image.
        scroll.scrollTo(0, activity.findViewById(R.id.fragment_poi_image_layout).getHeight() + 1);
        // the view root sends this when it draws the scrolled frame
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partial_navbar_title).getVisibility());
        // Once the page is past the image, the toolbar background is a ColorDrawable in
        // colorPrimary.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) activity.findViewById(R.id.activity_navbar_toolbar).getBackground()).getColor());
    }
}
