/*
 * Builds a fresh one-tour guide on each open() call and shows one POI's page in a
 * BackNavBarActivity, as a POI list row would. Each test opens a POI by idx, clicks buttons or
 * feeds URLs to the page's WebViewClient, and reads the started intents through next(). The tests
 * cover the fragment chosen by player type, the buttons and when they hide, HTML short-text link
 * routing, the audio bar, the carousel and pager forms, and filling the web page template. open()
 * replaces both fields, so each helper acts on the page opened last.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

/** POI pages (player types 0-5) in the detail screen, as a POI list row opens them. */
@RunWith(RobolectricTestRunner.class)
public class POIPageTest
{
    private TestGuide guide;
    private ActivityController<BackNavBarActivity> controller;

    /**
     * classStyles is inserted as is into classStyleDescriptions; an empty string leaves the list
     * empty.
     */
    private BackNavBarActivity open(String classStyles, int poiIdx)
    {
        guide = new TestGuide("poi");
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'ListActivity', 'viewControllers': [],"
                + " 'viewControllerDescriptions': [], 'classStyleDescriptions': [" + classStyles + "]}");
        guide.json("app_content.json", "{'pois': ["
                + "{'idx': 1, 'title': 'Vase', 'short_text': 'A vase', 'long_text': '<p>Long</p>', 'player_type': 0, 'button_url': 'https://youtube.com/v',"
                + " 'related_pois_idx': [2], 'map_points': [{'map_idx': 1}], 'medias_roles': [{'role': 15, 'media_idx': 1},"
                + " {'role': 25, 'media_idx': 2}, {'role': 25, 'media_idx': 1}, {'role': 15, 'media_idx': 3}, {'role': 15, 'media_idx': 4}]},"
                + "{'idx': 2, 'title': 'Bowl', 'short_text': '<p>Bowl</p>', 'button_url': null, 'player_type': 0},"
                + "{'idx': 3, 'player_type': 1}, {'idx': 4, 'player_type': 2}, {'idx': 6, 'player_type': 9},"
                + "{'idx': 5, 'short_text': 'Carousel', 'player_type': 5, 'medias_roles': [{'role': 15, 'media_idx': 1}, {'role': 25, 'media_idx': 2}, {'role': 25, 'media_idx': 1}]},"
                + "{'idx': 7, 'title': 'Web', 'subtitle': 'Sub', 'short_text': 'Short', 'long_text': 'Long', 'player_type': 3, 'medias_roles': [{'role': 15, 'media_idx': 5},"
                + " {'role': 15, 'media_idx': 1}, {'role': 25, 'media_idx': 2}, {'role': 25, 'media_idx': 3}]},"
                + "{'idx': 8, 'player_type': 0, 'medias_roles': [{'role': 25, 'media_idx': 3}]}, {'idx': 9, 'player_type': 5, 'medias_roles': [{'role': 25, 'media_idx': 6}]}],"
                + " 'tours': [{'idx': 1, 'map_idx': 1, 'pois_idx': [1, 2]}], 'maps': [{'idx': 1, 'title': 'Plan'}],"
                + " 'medias': [{'idx': 1, 'filename': 'img1', 'summary': '<b>Hall</b>', 'media_category': 1}, {'idx': 2, 'filename': 'img2', 'summary': 'Second', 'media_category': 1},"
                + " {'idx': 3, 'filename': 'a.mp3', 'media_category': 5}, {'idx': 4, 'filename': 'v.mp4', 'media_category': 6}, {'idx': 5, 'filename': 'page', 'media_category': 9},"
                + " {'idx': 6, 'filename': 'img3', 'media_category': 1}]}");
        // Template for the player-type-3 page; the web test expects each placeholder replaced, and
        // the section flags to become CSS display values.
        guide.json("page.html", "<h1>%title%</h1>%shorttext%|%image1_filename%|%image2_summary%|%audio0_filename%|%display_map%|%display_slideshow%");
        guide.file("a.mp3", new byte[] {1});
        guide.asset("player_map.png");
        guide.open();
        POI poi = guide.session.appContent.getPOI(poiIdx);
        // Arguments are title, player type, tour 1 and the POI's idx.
        ViewControllerDescription poiPage = StructureManager.getPOIViewController(TestGuide.context(), poi.title, poi.player_type, 1, poi.idx);
        // setup() takes the activity through create, start and resume, so the page is built before
        // any lookup.
        controller = Robolectric.buildActivity(BackNavBarActivity.class, guide.intent(BackNavBarActivity.class, poiPage)).setup();
        return controller.get();
    }

    private Intent next(BackNavBarActivity activity)
    {
        // The page is paused and resumed before the intent is read; getNextStartedActivity takes
        // each intent off the queue, so successive calls return them in click order.
        controller.pause().resume();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ViewControllerDescription page(Intent intent)
    {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    private static void follow(WebView webView, String url)
    {
        // Calls the client's URL hook directly, as if the page had navigated to url; its return
        // value is ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void shortTextPageShowsTextAndOpensTranscript()
    {
        BackNavBarActivity activity = open("", 1);
        assertEquals("A vase", ((TextView) activity.findViewById(R.id.poi_short_text)).getText().toString());
        activity.findViewById(R.id.poi_button_long_text).performClick();
        Intent transcript = next(activity);
        assertEquals(LongTextActivity.class.getName(), transcript.getComponent().getClassName());
        // The transcript gets the long text as raw HTML, not rendered.
        assertEquals("<p>Long</p>", transcript.getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML));
    }

    @Test
    public void playerTypeSelectsThePage()
    {
        // Indexed by POI idx. POIs 3 to 6 have player types 1, 2, 5 and 9, so type 9 falls to
        // ErrorFragment; entries 0 to 2 are never read.
        String[] pages = {null, null, null, "POIFullScreenFragment", "POILongTextFragment", "POICarouselFragment", "ErrorFragment"};
        for (int poi = 3; poi <= 6; poi++)
        {
            // The page fragment sits in the animate_layout container of the detail screen.
            Fragment page = open("", poi).getFragmentManager().findFragmentById(R.id.animate_layout);
            assertEquals(pages[poi], page.getClass().getSimpleName());
        }
    }

    @Test
    public void buttonsOpenTheirScreensAndHideWithoutContent()
    {
        BackNavBarActivity activity = open("", 1);
        // the guide has no selected map icon: the pressed button shows the icon faded
        Drawable mapIcon = activity.findViewById(R.id.poi_button_map).getBackground();
        mapIcon.setState(new int[] {android.R.attr.state_pressed});
        // 200 out of the 255 of a fully opaque drawable.
        assertEquals(200, mapIcon.getCurrent().getAlpha());
        activity.findViewById(R.id.poi_button_additional_media).performClick();
        Intent gallery = next(activity);
        assertEquals(MediaPagerActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the tour's POI 1 as a RestrictedTourPOI extra.
        assertEquals(1, ((RestrictedTourPOI) gallery.getSerializableExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI)).idx);
        activity.findViewById(R.id.poi_button_map).performClick();
        assertEquals("fr.solrivo.smartguide.ui.fragment.MapFragment", page(next(activity)).action);
        activity.findViewById(R.id.poi_button_video).performClick();
        assertEquals("fr.solrivo.smartguide.ui.fragment.VideoFragment", page(next(activity)).action);
        activity.findViewById(R.id.poi_button_related_poi).performClick();
        assertEquals(2, page(next(activity)).getDescription("poi_poi_idx"));
        activity.findViewById(R.id.poi_button_url).performClick();
        // button_url is opened outside the app with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());

        // POI 2 has a null button_url, no medias, no related POIs, no map points and no long text,
        // so all six buttons hide.
        activity = open("", 2);
        for (int button : new int[] {R.id.poi_button_additional_media, R.id.poi_button_map, R.id.poi_button_video, R.id.poi_button_related_poi, R.id.poi_button_url, R.id.poi_button_long_text})
            assertEquals(View.GONE, activity.findViewById(button).getVisibility());
    }

    @Test
    public void htmlShortTextRoutesItsLinks()
    {
        BackNavBarActivity activity = open("", 2);
        WebView html = activity.findViewById(R.id.poi_short_text_html);
        // With HTML short text, the plain content block hides and the text is loaded into a
        // WebView inside a body element.
        assertEquals(View.GONE, activity.findViewById(R.id.poi_content).getVisibility());
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<body><p>Bowl</p></body>"));

        follow(html, "tel:0102");
        // A tel: link goes to the dialer, and a video-site link goes to ACTION_VIEW.
        assertEquals(Intent.ACTION_DIAL, next(activity).getAction());
        follow(html, "https://www.dailymotion.com/x");
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        follow(html, "https://example.org/page/");
        ViewControllerDescription web = page(next(activity));
        assertEquals("fr.solrivo.smartguide.ui.fragment.WebViewFragment", web.action);
        assertEquals("example.org/page", web.getDescription("default_title"));
        follow(html, "poi://1");
        assertEquals("fr.solrivo.smartguide.ui.fragment.POIShortTextFragment", page(next(activity)).action);
    }

    @Test
    public void audioBarPlaysTheMainAudio()
    {
        // Every media source reports 90000 ms, which the bar shows as "01:30"; the provider is
        // static and also holds for the later opens in this test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        BackNavBarActivity activity = open("", 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_audio).getVisibility());
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.time_remaining)).getText().toString());
        ToggleButton play = activity.findViewById(R.id.btn_sound);
        play.performClick();
        assertTrue(play.isChecked());
        // POI 2 has no audio, so no bar shows.
        assertEquals(View.GONE, open("", 2).findViewById(R.id.background_audio).getVisibility());

        // a POI with an additional audio only plays it
        play = open("", 8).findViewById(R.id.btn_sound);
        play.performClick();
        assertTrue(play.isChecked());
    }

    @Test
    public void carouselStyleShowsTheImagesInAPager()
    {
        // A class style for POIShortTextFragment with poi_int_carousel_type 1 swaps the single
        // image for a pager; for POI 1 the pager holds 3 pages.
        BackNavBarActivity activity = open("{'action': 'fr.solrivo.smartguide.ui.fragment.POIShortTextFragment', 'descriptions': {'poi_int_carousel_type': 1}}", 1);
        assertEquals(View.GONE, activity.findViewById(R.id.poi_image).getVisibility());
        assertEquals(3, ((SMAViewPager) activity.findViewById(R.id.poi_pager)).getAdapter().getCount());
    }

    @Test
    public void webPageFillsItsTemplateAndRoutesPlayerLinks()
    {
        BackNavBarActivity activity = open("", 7);
        WebView page = activity.findViewById(R.id.poi_web_view);
        // POI 7 shows media 5 as its template. image1 gives img1 with an _XL.jpg suffix, image2
        // gives media 2's summary, and audio0 gives a.mp3. The map section is hidden, since POI 7
        // has no map point.
        assertEquals("<h1>Web</h1>Short|img1_XL.jpg|Second|a.mp3|display:none;|display:inherit;", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // The "App" JavaScript interface serves the stop data of POI 7.
        assertTrue(((JavascriptInterface) shadowOf(page).getJavascriptInterface("App")).getStopDataAsJSON().contains("\"id\":7"));

        follow(page, "player://launch_slideshow");
        assertEquals(MediaPagerActivity.class.getName(), next(activity).getComponent().getClassName());
        // A bare .mp4 link opens the in-app video page.
        follow(page, "movie.mp4");
        assertEquals("fr.solrivo.smartguide.ui.fragment.VideoFragment", page(next(activity)).action);
        follow(page, "player://launch_transcript");
        assertEquals("Long", next(activity).getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML));
        follow(page, "poi://2");
        assertEquals(2, page(next(activity)).getDescription("poi_poi_idx"));
    }

    @Test
    public void carouselPageShowsTheCaptionOfTheImageReached()
    {
        BackNavBarActivity activity = open("", 5);
        FeatureCoverFlow coverFlow = activity.findViewById(R.id.coverflow);
        // POI 5 has two role-25 images, so the cover flow holds two children.
        assertEquals(2, coverFlow.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Image 1's summary "<b>Hall</b>" reads as "Hall" once the looper has run.
        assertEquals("Hall", ((TextView) activity.findViewById(R.id.poi_short_text)).getText().toString());
        coverFlow.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to position 1 replaces the caption with image 2's summary.
        assertEquals("Second", ((TextView) activity.findViewById(R.id.poi_short_text)).getText().toString());

        // an image without summary, on a POI without main photo, leaves an empty caption
        activity = open("", 9);
        // POI 9's only image, media 6, has no summary, so the caption stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.poi_short_text)).getText().toString());
    }
}
