/*
 * Checks how many zoom levels Media computes for a full-size map image from its width and height.
 */
package fr.solrivo.smartguide.data.content;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
    @Test
    public void zoomLevelsHalveTheLargerSideUntilItFitsTheMapSize()
    {
        Media media = new Media();
        media.full_width = 4000;
        media.full_height = 1000;
        // Trace of the expectations: the 4000×1000 image needs three levels, and the 800×600 one
        // needs a single level because it already fits.
        assertEquals(3, media.getZoomLevels(RuntimeEnvironment.getApplication()));

        media.full_width = 800;
        media.full_height = 600;
        assertEquals(1, media.getZoomLevels(RuntimeEnvironment.getApplication()));
    }
}
