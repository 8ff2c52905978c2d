/*
 * Drives the guide's home screen activities through Robolectric: splash and introduction, burger
 * menu, tabs, pager tabs, analytics logging and screen language. Most tests call guide(), which
 * writes a structure whose two web pages are ordered 2 then 1, opens the session and returns the
 * TestGuide so a test can start the named activity on it. Assertions check which page, title or
 * action button follows a tap, and which activity the tap starts, read from the shadow's next
 * started intent.
 */
package fr.solrivo.smartguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest
{
    /** A home screen over two web pages whose idxs are not their positions: page 0 is VC 2. */
    private static TestGuide guide(String home)
    {
        TestGuide guide = new TestGuide(home);
        guide.json("app_structure.json", "{'title': 'Guide', 'action': '" + home + "', 'viewControllers': [2, 1],"
                + " 'viewControllerDescriptions': [{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One', 'default_tab_title': 'Tab one', 'default_tab_icon': 'ic_back.png'}},"
                + " {'idx': 2, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Two', 'default_tab_title': 'Tab two', 'default_tab_icon': 'ic_back.png'}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        // Both descriptions name ic_back.png as their tab icon, so the file is put among the
        // guide's assets.
        guide.asset("ic_back.png");
        // Opens the session here so callers only have to start an activity.
        guide.open();
        return guide;
    }

    @Test
    public void theIntroductionShowsOnFirstLaunchAndItsSkipLeadsToTheRootScreenForGood()
    {
        TestGuide guide = new TestGuide("intro");
        guide.json("app_structure.json", "{'action': 'ListActivity', 'introductionActivity': true, 'backgroundSplash': 'splash.png',"
                + " 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': [{'action': 'IntroductionActivity',"
                + " 'descriptions': {'introduction_url': 'intro.html', 'open_introduction_once': true}}]}");
        guide.json("intro.html", "<p>Welcome</p>");
        guide.open();
        // Sets first_launch so the splash treats this as the first start and routes to the
        // introduction.
        SharedPref.init(TestGuide.context());
        SharedPref.write("first_launch", true);

        SplashActivity splash = guide.start(SplashActivity.class, null);
        // Tapping the splash image moves on without waiting for its timer.
        splash.findViewById(R.id.splash_image).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());

        // Builds the introduction from the splash's intent so it gets the same extras.
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        SMAWebView page = introduction.findViewById(R.id.webview);
        // The loaded URL ends with the guide folder followed by the introduction_url of the
        // IntroductionActivity style.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("intro/intro.html"));
        introduction.findViewById(R.id.skip_button).performClick();
        // Skipping leads to the structure's root action, ListActivity.
        assertEquals(ListActivity.class.getName(), shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());

        // A second splash now goes straight to ListActivity; with open_introduction_once set, the
        // introduction does not come back after the skip.
        splash = guide.start(SplashActivity.class, null);
        splash.findViewById(R.id.splash_image).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBurgerMenuSwitchesToThePageOfTheTappedViewController()
    {
        BurgerActivity activity = guide("BurgerActivity").start(BurgerActivity.class, null);
        activity.findViewById(R.id.btn_home).performClick();
        // Advances the looper one second so the drawer's posted opening steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the drawer settles as it is drawn
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = activity.findViewById(R.id.burger_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The menu is laid out first so getChildAt finds its rows.
        SMAListView menu = TestGuide.laidOut(activity.findViewById(R.id.burger_menu_list));
        SMAViewPager pager = activity.findViewById(R.id.pager);
        // Row positions follow the viewControllers order, so row 1 is VC 1 on page 1, and row 0,
        // titled Two, is VC 2 on page 0.
        menu.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        menu.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Two", ((TextView) menu.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tabsShowTheViewControllersAndSwitchThePages()
    {
        TabActivity activity = guide("TabActivity").start(TabActivity.class, null);
        SMATabLayout tab = activity.findViewById(R.id.tab);
        SMAViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, tab.getTabCount());
        // Tab 0 shows VC 2, so its content description is VC 2's default_tab_title.
        assertEquals("Tab two", tab.getTabAt(0).getContentDescription());
        TestGuide.laidOut(activity.getWindow().getDecorView());
        for (int i = 0; i < 2; i++)
        {
            ViewGroup tabView = (ViewGroup) tab.getTabAt(i).getCustomView();
            View title = tabView.getChildAt(1);
            // Each tab's second child, its title, must have some height and sit inside the tab
            // view's bounds.
            assertTrue(title.getHeight() > 0 && title.getTop() >= 0 && title.getBottom() <= tabView.getHeight());
        }
        // Selection syncs both ways: a tab picks the page, and setting the page selects the tab.
        tab.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tab.getTabAt(0).isSelected());
    }

    @Test
    public void pagerTabsSwitchPagesTitlesAndTheRightActionButton()
    {
        TestGuide guide = new TestGuide("pagertab");
        // Three tabs in the order VC 3 (a FlipFragment over VCs 2 and 1), VC 1 and VC 2; only VC 1
        // names a right action, which points to VC 2.
        guide.json("app_structure.json", "{'action': 'PagerTabActivity', 'viewControllers': [3, 1, 2], 'viewControllerDescriptions': ["
                + "{'idx': 1, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'One', 'default_right_action_id': 2}},"
                + " {'idx': 2, 'action': 'WebViewFragment', 'descriptions': {'default_title': 'Two', 'default_tab_icon': 'player_more.png'}},"
                + " {'idx': 3, 'action': 'FlipFragment', 'descriptions': {'default_title': 'Flip', 'default_view_controllers': [2, 1]}}],"
                + " 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
        guide.asset("player_more.png");
        guide.open();
        PagerTabActivity activity = guide.start(PagerTabActivity.class, null);
        SMATabLayout tab = activity.findViewById(R.id.tab);
        SMAViewPager pager = activity.findViewById(R.id.pager);
        View action = activity.findViewById(R.id.btn_action);
        assertEquals(3, tab.getTabCount());
        assertEquals(View.VISIBLE, action.getVisibility());

        tab.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Two", title(activity));
        // VC 2 has no default_right_action_id, so the action button is hidden but keeps its space
        // (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, action.getVisibility());
        tab.getTabAt(1).select();
        assertEquals("One", title(activity));
        assertEquals(View.VISIBLE, action.getVisibility());
        // The button on VC 1 opens BackNavBarActivity with the description of VC 2, the idx that
        // default_right_action_id gives.
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).getIdx());
    }

    @Test
    public void tabSelectionsAreSentAsAnalyticsEvents()
    {
        PagerTabActivity activity = guide("PagerTabActivity").start(PagerTabActivity.class, null);
        // One tab_open event is logged as the screen opens, and selecting another tab adds one
        // more.
        assertEquals(1, tabEvents());
        ((SMATabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        assertEquals(2, tabEvents());
    }

    @Test
    public void screensUseTheGuideLanguageOrElseTheDevice()
    {
        TestGuide guide = guide("BackNavBarActivity");
        // Rewriting app_description.json and reopening reloads the session with content_language
        // de.
        guide.json("app_description.json", "{'content_language': 'de'}");
        guide.open();
        guide.start(BackNavBarActivity.class, null);
        // The assertion reads the locale of the second of two starts on the reloaded session.
        assertEquals("de", guide.start(BackNavBarActivity.class, null).getResources().getConfiguration().locale.getLanguage());

        // n/a is no language code, so the screen falls back to the device's default language.
        guide.json("app_description.json", "{'content_language': 'n/a'}");
        guide.open();
        guide.start(BackNavBarActivity.class, null);
        assertEquals(Locale.getDefault().getLanguage(), guide.start(BackNavBarActivity.class, null).getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Counts log lines under the StatisticsUtils tag whose message is exactly the tab_open event
     * text.
     */
    private static int tabEvents()
    {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsUtils"))
            if (item.msg.equals("Event sent tab_open"))
                count++;
        return count;
    }

    private static String title(android.app.Activity activity)
    {
        // The title view is a ViewGroup whose first child is the TextView holding the text.
        return ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }
}
