/*
 * Checks the gallery screen that MediaPagerActivity shows for a POI passed in a RestrictedTourPOI
 * extra. open builds two POIs and starts the activity for the one asked for. The tests read the
 * "n/m" page title, the alpha and visibility of the previous and next arrows, and the pager's
 * current item.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/** The gallery, opened by a POI page's gallery button. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagerActivityTest
{
    private MediaPagerActivity open(int poiIdx)
    {
        TestGuide guide = new TestGuide("gallery");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        // Of POI 1's four media, the tests expect two pages, "1/2" and "2/2". The role-15 entry
        // and the role-25 entry whose media has category 5 are not counted. POI 2 has a single
        // role-25 media.
        guide.json("app_content.json", "{'pois': [{'idx': 1, 'title': 'Vase', 'medias_roles': [{'role': 15, 'media_idx': 1}, {'role': 25, 'media_idx': 2},"
                + " {'role': 25, 'media_idx': 4}, {'role': 25, 'media_idx': 3}]}, {'idx': 2, 'medias_roles': [{'role': 25, 'media_idx': 2}]}], 'tours': [], 'maps': [],"
                + " 'medias': [{'idx': 1, 'filename': 'a', 'media_category': 1}, {'idx': 2, 'filename': 'b', 'media_category': 1},"
                + " {'idx': 3, 'filename': 'c', 'media_category': 1}, {'idx': 4, 'filename': 'd.mp3', 'media_category': 5}]}");
        guide.open();
        return Robolectric.buildActivity(MediaPagerActivity.class, guide.intent(MediaPagerActivity.class, null)
                .putExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, new RestrictedTourPOI(guide.session.appContent.getPOI(poiIdx), 0))).setup().get();
    }

    /**
     * SwitchTitleView can hold more than one child. The last child is read as the title currently
     * shown.
     */
    private static String title(MediaPagerActivity activity)
    {
        SwitchTitleView title = activity.findViewById(R.id.title);
        return ((TextView) title.getChildAt(title.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void arrowsStepThroughTheAdditionalImages()
    {
        MediaPagerActivity activity = open(1);
        View previous = activity.findViewById(R.id.previousImage), next = activity.findViewById(R.id.nextImage);
        assertEquals("1/2", title(activity));
        // On the first page the previous arrow is dimmed to alpha 0.5. On the last page the next
        // arrow is dimmed, and the previous arrow is back at alpha 1.
        assertEquals(0.5f, previous.getAlpha(), 0);
        next.performClick();
        assertEquals("2/2", title(activity));
        assertEquals(0.5f, next.getAlpha(), 0);
        assertEquals(1f, previous.getAlpha(), 0);
        // A further click on next at the last page leaves the pager on index 1. It does not wrap
        // around.
        next.performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        previous.performClick();
        assertEquals("1/2", title(activity));
    }

    @Test
    public void aTapOnTheImageHidesTheArrowsAndTheNextShowsThem()
    {
        MediaPagerActivity activity = open(1);
        View image = activity.findViewById(R.id.media_image), next = activity.findViewById(R.id.nextImage);
        // Each tap on the image toggles the arrows: the first tap hides them and the second shows
        // them again.
        image.performClick();
        assertEquals(View.GONE, next.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void oneImageHasNoArrows()
    {
        // With only one page, the title reads "1/1" and neither arrow is shown.
        MediaPagerActivity activity = open(2);
        assertEquals("1/1", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.nextImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.previousImage).getVisibility());
    }
}
