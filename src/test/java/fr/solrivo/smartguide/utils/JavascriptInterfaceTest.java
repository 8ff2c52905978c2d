/*
 * Tests the App bridge that web pages call into, from a plain web page (view controller 1) and
 * from a POI page. setUp builds a guide with that page, a keypad view controller 2, and POI 7 in
 * tour 1 with two medias and a title holding quotes and a slash. Tests take the bridge object from
 * the shadow WebView, call its methods directly and check return values, stored data and started
 * intents.
 */
package fr.solrivo.smartguide.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

@RunWith(RobolectricTestRunner.class)
public class JavascriptInterfaceTest
{
    private TestGuide guide;

    @Before
    public void setUp()
    {
        guide = new TestGuide("bridge");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [1, 2],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Game', 'webview_url': 'page.html'}},"
                + " {'idx': 2, 'action': 'KeypadPOIFragment', 'descriptions': {'default_title': 'Keypad'}}],"
                + " 'classStyleDescriptions': []}");
        // The Java text \\\" becomes \" in the JSON, so the stored title is Fountain "A/B"; the
        // stop data must give it back unchanged.
        guide.json("app_content.json", "{'pois': [{'idx': 7, 'title': 'Fountain \\\"A/B\\\"', 'short_text': 'Water', 'player_type': 3,"
                + " 'medias_roles': [{'role': 15, 'media_idx': 70}, {'role': 15, 'media_idx': 71}]}],"
                + " 'tours': [{'idx': 1, 'pois_idx': [7]}], 'maps': [],"
                + " 'medias': [{'idx': 70, 'filename': 'fountain', 'media_category': 9}, {'idx': 71, 'filename': 'fountain_audio', 'media_category': 5}]}");
        guide.json("fountain.html", "<h1>%title%</h1>");
        guide.open();
    }

    private JavascriptInterface app(Activity activity, int webView)
    {
        // The WebView id differs by screen: web_view on a web page, poi_web_view on a POI page.
        return (JavascriptInterface) shadowOf((WebView) activity.findViewById(webView)).getJavascriptInterface("App");
    }

    private Activity page()
    {
        return guide.start(BackNavBarActivity.class, guide.session.appStructure.getViewControllerDescription(1));
    }

    private static ViewControllerDescription viewController(Intent intent)
    {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void pageKeepsDataForLaterPagesOpensViewControllerAndGoesBack()
    {
        Activity activity = page();
        JavascriptInterface app = app(activity, R.id.web_view);
        assertTrue(app.setPersistentDataAsJSON("{\"score\": 3}"));
        // A second page instance reads the data the first one stored, so persistent data outlives
        // the page that set it.
        assertEquals("{\"score\": 3}", app(page(), R.id.web_view).getPersistentDataAsJSON());

        // Returns true for the existing view controller 2 and starts a detail screen on it.
        assertTrue(app.navigatePushViewController(2, true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, viewController(next).idx);

        app.navigateBack();
        // navigateBack finishes the hosting activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undefinedDataAndUnknownTargetsAreRefused()
    {
        Activity activity = page();
        JavascriptInterface app = app(activity, R.id.web_view);
        app.setPersistentDataAsJSON("{\"level\": 1}");
        // The text undefined is refused with false and leaves the previous data in place.
        assertFalse(app.setPersistentDataAsJSON("undefined"));
        assertEquals("{\"level\": 1}", app.getPersistentDataAsJSON());
        // Unknown indexes return false and start nothing.
        assertFalse(app.navigatePushViewController(99, true));
        assertFalse(app.navigatePushPlayer(99, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A plain web page has no stop, so its stop data is null.
        assertNull(app.getStopDataAsJSON());
    }

    @Test
    public void poiPageGivesItsStopAndOpensPoiWithoutHistory() throws Exception
    {
        Activity activity = guide.start(BackNavBarActivity.class, StructureManager.getPOIViewController(TestGuide.context(), "Fountain", 3, 1, 7));
        JavascriptInterface app = app(activity, R.id.poi_web_view);
        JSONObject stop = new JSONObject(app.getStopDataAsJSON());
        assertEquals(7, stop.getInt("id"));
        assertEquals("Fountain \"A/B\"", stop.getString("title"));
        assertEquals("Water", stop.getString("shorttext"));
        // Of POI 7's two medias only the fountain_audio one is listed, with type audio and role
        // main.
        assertEquals(1, stop.getJSONArray("medias").length());
        assertEquals("{\"filename\":\"fountain_audio\",\"type\":\"audio\",\"role\":\"main\"}", stop.getJSONArray("medias").get(0).toString());

        assertTrue(app.navigatePushPlayer(7, false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With false as the second argument the POI screen starts with FLAG_ACTIVITY_NO_HISTORY,
        // so it leaves no back-stack entry.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertEquals("fr.solrivo.smartguide.ui.fragment.POIWebViewFragment", viewController(next).action);
    }
}
