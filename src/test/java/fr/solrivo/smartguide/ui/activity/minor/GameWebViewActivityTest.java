/*
 * Checks how a game web page handles the links it follows. gamePage builds a guide whose only view
 * controller is a GameWebViewFragment on game/index.html, and its flag decides whether a plain
 * file link opens a new GameWebViewActivity or loads into the same web view. follow hands a URL
 * straight to the web view's client, as though the page had followed it. Tests then read the next
 * started intent, the latest dialog or the audio bar views. gamePage also sets the guide field
 * that later code reads for the guide directory, so it must run first in each test.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewActivityTest
{
    /**
     * Set by gamePage. Tests call guide.dir() on it to build file URLs that point inside the
     * guide.
     */
    private TestGuide guide;

    private Activity gamePage(boolean newScreenPerLink)
    {
        guide = new TestGuide("quest");
        // The boolean is concatenated as true or false into the description, and that is the only
        // difference between the two kinds of game page.
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'GameWebViewFragment', 'descriptions': {'default_title': 'Quest',"
                + " 'webview_url': 'game/index.html', 'webiew_load_in_fragment': " + newScreenPerLink + "}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        // Creates game/track.mp3 so the audio link in the third test names a file that exists. No
        // file named notes.txt is created.
        guide.file("game/track.mp3", new byte[16]);
        guide.open();
        return guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
    }

    private void follow(Activity activity, String url)
    {
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly runs the app's link handling without any page
        // being loaded or clicked.
        client.shouldOverrideUrlLoading(webView, url);
    }

    private static ViewControllerDescription viewController(Intent intent)
    {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void linkOpensGameScreenWhoseBackAsksToLeave()
    {
        Activity page = gamePage(true);
        String level = "file://" + guide.dir() + "/game/level2.html";
        follow(page, level);
        // With a new screen per link, the file link must start GameWebViewActivity instead of
        // loading in place.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GameWebViewActivity.class.getName(), next.getComponent().getClassName());

        // Building the game screen from that same intent shows that it loads exactly the followed
        // URL.
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class, next).setup().get();
        assertEquals(level, shadowOf((WebView) game.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Back must not finish the game at once: it only raises the leave dialog, and only the
        // positive button finishes it.
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to leave the game?", shadowOf(dialog).getMessage().toString());
        assertFalse(game.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
    }

    @Test
    public void selfieLinkOpensCameraAndExitLinkCloses()
    {
        Activity page = gamePage(true);
        // A selfie: link starts a screen described by SelfieFragment, titled with the game page's
        // own title "Quest".
        follow(page, "selfie:take");
        ViewControllerDescription selfie = viewController(shadowOf(page).getNextStartedActivity());
        assertEquals("fr.solrivo.smartguide.ui.fragment.SelfieFragment", selfie.action);
        assertEquals("Quest", selfie.getTitle(page));

        // An action:exit link finishes the page directly, without the dialog that back raises.
        follow(page, "action:exit");
        assertTrue(page.isFinishing());
    }

    @Test
    public void audioLinkPlaysBesideThePageAndOtherLinksLoadInPlace()
    {
        // Every source reports a duration of 90000 ms, which is 90 s, so the remaining time reads
        // 01:30.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        Activity page = gamePage(false);
        // An audio link naming the track created above shows the background audio bar with the
        // sound button checked. One click unchecks it.
        follow(page, "audio:track.mp3.player");
        assertEquals(View.VISIBLE, page.findViewById(R.id.background_audio).getVisibility());
        assertEquals("01:30", ((TextView) page.findViewById(R.id.time_remaining)).getText().toString());
        ToggleButton button = page.findViewById(R.id.btn_sound);
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());

        // An audio link to a file the guide does not contain hides the bar again.
        follow(page, "audio:notes.txt.player");
        assertEquals(View.GONE, page.findViewById(R.id.background_audio).getVisibility());

        String next = "file://" + guide.dir() + "/game/level2.html";
        // With the flag false, a file link loads into the same web view, and no activity is
        // started.
        follow(page, next);
        assertEquals(next, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
