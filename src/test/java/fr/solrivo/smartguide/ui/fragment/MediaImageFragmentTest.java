/*
 * Tests the single-image screen and its caption against a one-POI guide with two images, where
 * only image 1 has an HTML summary. One test reaches the screen by tapping the POI page's image
 * and starts the view controller carried by that intent. The other builds the screen straight from
 * StructureManager's media-image and image view controllers. The caption must show, with its tags
 * stripped, only for an image that has a summary outside a POI page carousel.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.utils.StructureManager;

/** An image alone with its caption, as a tap on a POI page's image opens it. */
@RunWith(RobolectricTestRunner.class)
public class MediaImageFragmentTest
{
    /**
     * POI 1 "Vase" has image 1 as its role-15 media; image 2 has no summary and belongs to no POI.
     */
    private TestGuide guide()
    {
        TestGuide guide = new TestGuide("image");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [{'idx': 1, 'title': 'Vase', 'medias_roles': [{'role': 15, 'media_idx': 1}]}], 'tours': [], 'maps': [],"
                + " 'medias': [{'idx': 1, 'filename': 'a', 'summary': 'The <b>hall</b>', 'media_category': 1}, {'idx': 2, 'filename': 'b', 'media_category': 1}]}");
        guide.open();
        return guide;
    }

    @Test
    public void poiImageOpensWithItsHtmlCaption()
    {
        TestGuide guide = guide();
        // Arguments are title, player type 0, tour 0 and POI 1.
        BackNavBarActivity poiPage = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Vase", 0, 0, 1));
        poiPage.findViewById(R.id.poi_image).performClick();
        // The image screen is not followed through the intent; its view controller is taken out
        // and started in a new activity.
        ViewControllerDescription image = (ViewControllerDescription) shadowOf(poiPage).getNextStartedActivity().getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        BackNavBarActivity activity = guide.start(BackNavBarActivity.class, image);
        // The summary "The <b>hall</b>" is rendered as HTML, so its text reads "The hall".
        assertEquals("The hall", ((TextView) activity.findViewById(R.id.media_summary)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_scroll_summary).getVisibility());
    }

    @Test
    public void captionHiddenWithoutSummaryOrInAPoiPageCarousel()
    {
        TestGuide guide = guide();
        // Image 2 has no summary, so its caption area is hidden.
        BackNavBarActivity noSummary = guide.start(BackNavBarActivity.class, StructureManager.getMediaImageViewController(TestGuide.context(), "Vase", 2));
        assertEquals(View.GONE, noSummary.findViewById(R.id.media_scroll_summary).getVisibility());
        // Image 1 does have a summary, yet this carousel form hides the caption all the same.
        BackNavBarActivity carouselPage = guide.start(BackNavBarActivity.class, StructureManager.getImageViewController(TestGuide.context(), 1, 1));
        assertEquals(View.GONE, carouselPage.findViewById(R.id.media_scroll_summary).getVisibility());
        // media index 0 binds no image
        carouselPage = guide.start(BackNavBarActivity.class, StructureManager.getImageViewController(TestGuide.context(), 0, 1));
        assertEquals(View.GONE, carouselPage.findViewById(R.id.media_scroll_summary).getVisibility());
    }
}
