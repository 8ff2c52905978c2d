/*
 * Exercises the web page screen: webScreen builds a guide whose only view controller is a
 * WebViewFragment with the given description entries, opens it in the detail activity and keeps
 * the guide for its folder path. Tests read the shadow WebView's last load, its JavaScript bridge
 * and its clients, and call those clients by hand to simulate progress and link taps. Started
 * intents are inspected, and one is replayed into a new activity to check the screen it opens.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest
{
    private TestGuide guide;

    /**
     * descriptions is raw text spliced into the JSON after default_title, so it must be
     * comma-separated key: value entries written in the same single-quote style.
     */
    private Activity webScreen(String descriptions)
    {
        guide = new TestGuide("web");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Web', " + descriptions + "}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.open();
        return guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
    }

    private static ViewControllerDescription viewController(Intent intent)
    {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void localPageLoadsWithBridgeAndProgressAndHttpLinkOpensWebScreen()
    {
        Activity activity = webScreen("'webview_url': 'page.html'");
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        // A relative webview_url is resolved against the guide folder and loaded as a file URL.
        assertEquals("file://" + guide.dir() + "/page.html", shadow.getLastLoadedUrl());
        // Local pages get the App JavaScript interface.
        assertNotNull(shadow.getJavascriptInterface("App"));

        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        // Advancing the main looper by a second lets posted or delayed UI work run before the
        // donut is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DonutProgress progress = activity.findViewById(R.id.donut_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        // The new screen keeps this view controller's title.
        assertEquals("Web", viewController(next).getTitle(activity));

        // Replaying the intent shows what the new screen does with it: it loads the remote address
        // and adds no App bridge.
        Activity remote = Robolectric.buildActivity(BackNavBarActivity.class, next).setup().get();
        ShadowWebView remoteWeb = shadowOf((WebView) remote.findViewById(R.id.web_view));
        assertEquals("https://example.org/", remoteWeb.getLastLoadedUrl());
        assertNull(remoteWeb.getJavascriptInterface("App"));
    }

    @Test
    public void templateIsShownOverItsBaseFolder()
    {
        // A template is loaded as HTML data with the folder URL as its base, so relative links
        // inside it resolve within pages/.
        Activity activity = webScreen("'webview_url': 'pages/', 'extra_template_html': '<p>Hi</p>'");
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertEquals("file://" + guide.dir() + "/pages/", data.baseUrl);
        assertEquals("<p>Hi</p>", data.data);
    }

    @Test
    public void linksAreRoutedByKindWithVideoFirst()
    {
        Activity activity = webScreen("'webview_url': 'page.html'");
        WebView webView = activity.findViewById(R.id.web_view);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // Phone links open the dialer, mail links a chooser around ACTION_SENDTO, and video-site
        // links a plain ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(webView, "tel:0102030405");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(webView, "mailto:guide@example.org");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // A local .mp4 under a folder named after a video site is expected to go to the in-app
        // video screen, not to an outside viewer.
        client.shouldOverrideUrlLoading(webView, "file://" + guide.dir() + "/vimeo/clip.mp4");
        ViewControllerDescription video = viewController(shadowOf(activity).getNextStartedActivity());
        assertEquals("fr.solrivo.smartguide.ui.fragment.VideoFragment", video.action);
        // The video screen receives the path relative to the guide folder, with the file URL
        // prefix stripped.
        assertEquals("vimeo/clip.mp4", video.getDescription("webview_url"));
    }
}
