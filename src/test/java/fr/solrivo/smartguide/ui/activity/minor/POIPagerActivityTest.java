/*
 * Checks the root POI pager: PoiGuide opens the "pager" guide at its splash screen, and a tap on
 * the splash image starts the root action. The test builds POIPagerActivity from that intent,
 * expects two pages, and checks that the title follows the current page.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.activity.SplashActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.fragment.PoiGuide;

@RunWith(RobolectricTestRunner.class)
public class POIPagerActivityTest
{
    @Test
    public void theRootActionSwipesThroughTheFirstToursPois()
    {
        SplashActivity splash = PoiGuide.open("pager").start(SplashActivity.class, null);
        // A tap on the splash image starts the next activity at once, without idling the looper
        // for the timer.
        splash.findViewById(R.id.splash_image).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();

        POIPagerActivity pager = Robolectric.buildActivity(POIPagerActivity.class, next).setup().get();
        SMAViewPager pages = pager.findViewById(R.id.poi_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Vase", title(pager));
        pages.setCurrentItem(1);
        assertEquals("Mona Lisa", title(pager));
    }

    private static String title(POIPagerActivity pager)
    {
        // The title is read from the first child of the R.id.title ViewGroup.
        return ((TextView) ((ViewGroup) pager.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }
}
