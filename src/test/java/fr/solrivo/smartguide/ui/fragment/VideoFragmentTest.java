/*
 * Checks the video player on the detail screen: each run builds a guide holding a one-byte v.mp4,
 * reports a 60-second media for any source, starts the screen on a video view controller and
 * presses play. The play button's content description then tells whether playback started, reading
 * pause while playing and play otherwise.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.video.SMAVideoView;
import fr.solrivo.smartguide.utils.StructureManager;

/** The video player in the detail screen, as a POI page's video button opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest
{
    private SMAVideoView play(ViewControllerDescription video)
    {
        // Every data source is reported as 60000 ms long, so the player can prepare without
        // decoding the one-byte file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestGuide guide = new TestGuide("video");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'maps': [], 'medias': []}");
        guide.json("app_description.json", "{'locale': 'en'}");
        guide.file("v.mp4", new byte[] {1});
        guide.open();
        SMAVideoView player = guide.start(BackNavBarActivity.class, video).findViewById(R.id.videoView);
        // Lets the player's posted setup finish before the button is pressed.
        ShadowLooper.idleMainLooper();
        ((LinearLayout) player.getChildAt(1)).getChildAt(0).performClick();
        return player;
    }

    private static CharSequence playButton(SMAVideoView player)
    {
        // Child 1 of the player is the control bar, and its first child is the play/pause button,
        // the same view that play clicks.
        return ((LinearLayout) player.getChildAt(1)).getChildAt(0).getContentDescription();
    }

    @Test
    public void playsTheVideoFile()
    {
        assertEquals("pause", playButton(play(StructureManager.getVideoViewController(TestGuide.context(), "Vase", "file:///android_asset/v.mp4"))));
    }

    @Test
    public void forcedSizeAndMissingFile()
    {
        ViewControllerDescription video = StructureManager.getVideoViewController(TestGuide.context(), "Vase", "v.mp4");
        // The forced size, 200 wide by 100 high, is given in dp.
        video.descriptions.put("video_width", 200);
        video.descriptions.put("video_height", 100);
        SMAVideoView player = play(video);
        View picture = player.getChildAt(0);
        // The picture view's width must equal 200 dp converted to pixels with the screen density,
        // allowing half a pixel for rounding.
        assertEquals(200 * player.getResources().getDisplayMetrics().density, picture.getLayoutParams().width, 0.5);

        // A name with no file behind it leaves the button on play.
        assertEquals("play", playButton(play(StructureManager.getVideoViewController(TestGuide.context(), "Vase", "missing.mp4"))));
    }
}
