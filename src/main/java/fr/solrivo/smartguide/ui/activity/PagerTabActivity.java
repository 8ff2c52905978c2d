/*
 * Shows one page per view controller of the app structure in a non-swipeable pager, driven by a
 * tab bar with titles and state icons, plus a title view and an optional action button on the
 * right. onCreate must run initDesign before initContentViews, because the style values it reads
 * into the tab fields feed the tab bar built there. Page selection updates the title and the
 * action button through setSwitcherPosition, and tab selection moves the pager and reports the
 * opened tab to analytics. The lists from StructureManager and the structure's viewControllers are
 * all read by the same position, so they need the same length and order. Back must be pressed
 * twice within 2000 ms to leave.
 */
package fr.solrivo.smartguide.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.components.tab.SMATabMode;
import fr.solrivo.smartguide.ui.fragment.container.FlipFragment;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of {@link android.app.Fragment} navigated by a tab layout
 * <p/>
 * Optional: You can add an action on the right
 */
public class PagerTabActivity extends BaseActivity
{
    private String TAG = "PagerTabActivity";

    protected SMATabLayout tab;
    protected SMAViewPager pager;
    protected EventBus bus = EventBus.getDefault();
    protected boolean doubleBackToExitPressedOnce = false;

    // Style
    protected ClassStyleDescription classStyleDescription;

    /**
     * Tab style defaults, each replaced in initDesign only when the class style gives a value for
     * its key; the title colors and size feed the tab bar even when no style is found.
     */
    protected String TAB_BACKGROUND = "#FFFFFF";
    protected String FONT_TAB_TITLE = "";
    protected String COLOR_TAB_TITLE_UNSELECTED = "#000000";
    protected String COLOR_TAB_TITLE_SELECTED = "#FFFFFF";
    protected int SIZE_TAB_TITLE = 10;

    protected String COLOR_TAB_SELECTOR = "#000000";
    protected int TAB_SELECTOR_HEIGHT = 0;

    /**
     * Holds one entry, starting at 0, per right-side action controller, filled in
     * initContentViews.
     */
    List<Integer> currentSwitcherPositions;
    /**
     * Action controller for each page position; a null entry means that page has no action.
     */
    List<ViewControllerDescription> actionViewControllerList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_tab);
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        initGeofence();
    }

    protected void initContentViews()
    {
        tab = (SMATabLayout) findViewById(R.id.tab);
        pager = (SMAViewPager) findViewById(R.id.pager);
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        btnAction = (ImageButton) findViewById(R.id.btn_action);

        // Fragments, titles and action controllers are fetched up front, and all three are read by
        // page position afterwards.
        List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);
        final List<DataTitle> titleList = StructureManager.getDataTitleList(this, appStructure);
        actionViewControllerList = StructureManager.getRightActionViewControllers(this, appStructure);

        switchTitleView.initData(titleList, assetManager);

        currentSwitcherPositions = new ArrayList<>();
        for (int position = 0; position < actionViewControllerList.size(); position++)
            currentSwitcherPositions.add(0);

        // The action button shows the session tint while pressed, focused or selected, and is
        // fully transparent (ARGB #00000000) otherwise.
        btnAction.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Sets up the button for page 0 before any page event; this needs
        // actionViewControllerList, which is loaded just above.
        setSwitcherPosition(0);

        pager.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
        // A limit of size - 1 keeps every page alive once created, so switching tabs does not
        // rebuild a fragment; with 4 fragments the limit is 3. With one fragment the limit is 0,
        // which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(fragmentList.size() - 1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The title list is read by page position, so it needs an entry for every page.
                switchTitleView.setTitle(titleList.get(position));
                setSwitcherPosition(position);

                try
                {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When nothing has focus, getCurrentFocus returns null and this call throws;
                    // the empty catch lets the page change finish either way.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e)
                {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Swiping is off, so pages change only through the tab bar.
        pager.swipeable(false);
        // Tab titles and icons follow the same viewControllers order as the pages; titles take the
        // selected color on the chosen tab and the unselected color elsewhere.
        tab.titles(getTabTitles(appStructure)).icons(getIconList(appStructure)).stateListColorTitle(
                assetManager.getStateListColor()
                        .selected(COLOR_TAB_TITLE_SELECTED)
                        .inverse(COLOR_TAB_TITLE_UNSELECTED)
        ).viewPager(pager).textSize(SIZE_TAB_TITLE).create(SMATabMode.VERTICAL);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab)
            {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(selectedTab.getPosition(), false);
                // The tab position indexes the structure's viewControllers; the index found there
                // is used to look up the description, and its action names the analytics event.
                String action = appStructure.getViewControllerDescription(appStructure.viewControllers.get(selectedTab.getPosition())).action;
                String analyticName = ActionFinder.getInstance().getAction(action);
                AnalyticsUtils.get().sendTabOpen(analyticName, selectedTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // Analytics
        String action = appStructure.getViewControllerDescription(appStructure.viewControllers.get(0)).action;
        // Page 0 is the starting page, so its opening is reported here with position 0.
        AnalyticsUtils.get().sendTabOpen(ActionFinder.getInstance().getAction(action), 0);
    }

    protected void initDesign(String className)
    {
        initDesignNavBar();

        // Get the style connected to this simple class name
        classStyleDescription = appStructure.getClassStyleDescription(className);

        // Fall back to the style connected to the full class name
        if (classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());

        // Without a class style, none of the tab styling below is applied and the field defaults
        // stay in place.
        if (classStyleDescription != null)
        {
            // Design
            if (classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar)) != null)
                TAB_BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_font_tab_title)) != null)
                FONT_TAB_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.tab_font_tab_title));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_unselected)) != null)
                COLOR_TAB_TITLE_UNSELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_unselected));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_selected)) != null)
                COLOR_TAB_TITLE_SELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_selected));

            // Size and selector height are read as Integer and the other keys as String; a value
            // of another type fails the cast.
            if (classStyleDescription.getDescription(resourceString(R.string.tab_size_tab_title)) != null)
                SIZE_TAB_TITLE = (Integer) classStyleDescription.getDescription(resourceString(R.string.tab_size_tab_title));

            if (classStyleDescription.getDescription(resourceString(R.string.tab_bottom_color_selector)) != null)
                COLOR_TAB_SELECTOR = (String) classStyleDescription.getDescription(resourceString(R.string.tab_bottom_color_selector));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_bottom_height_selector)) != null)
                TAB_SELECTOR_HEIGHT = (Integer) classStyleDescription.getDescription(resourceString(R.string.tab_bottom_height_selector));

            // The tab view is looked up here as well, because initDesign runs before
            // initContentViews assigns it.
            tab = (SMATabLayout) findViewById(R.id.tab);
            // A value starting with # is parsed as a color, so #FFFFFF gives white; any other
            // value is treated as the name of a drawable asset.
            if (TAB_BACKGROUND.startsWith("#"))
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            else
                tab.setBackground((assetManager.getDrawable(TAB_BACKGROUND)));

            tab.typeFace(this.assetManager.getTypeFace(FONT_TAB_TITLE));
            // The height defaults to 0, which hides the selection indicator unless the style gives
            // a height.
            tab.setSelectedTabIndicatorHeight(TAB_SELECTOR_HEIGHT);
            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTOR));

            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            // Title colors and fonts come from the session rather than from the class style, and
            // they are set only when the layout has a title view.
            if (switchTitleView != null)
            {
                switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
                switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
                switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
                switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
                switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
                switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
                switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onBackPressed()
    {
        // A second press within 2000 ms of the first runs the default back handling; a first press
        // only shows the toast.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms so that a later press starts over.
        new Handler()
                .postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
    }

    /**
     * Collects descriptions in viewControllers order by matching each index against every
     * description; titles line up with pages only when each index matches exactly one description.
     */
    protected List<String> getTabTitles(AppStructure structure)
    {
        List<String> tabTitles = new ArrayList<>();
        List<ViewControllerDescription> viewControllerList = new ArrayList<>();

        for (int viewControllerIdx : structure.viewControllers)
            for (ViewControllerDescription viewControllerDescription : structure.viewControllerDescriptions)
                if (viewControllerDescription.getIdx() == viewControllerIdx)
                    viewControllerList.add(viewControllerDescription);

        for (ViewControllerDescription viewControllerDescription : viewControllerList)
            tabTitles.add(viewControllerDescription.getTabTitle(this));

        return tabTitles;
    }

    /**
     * Uses the same matching as getTabTitles, so icons line up with titles; each icon is a
     * StateListDrawable.
     */
    protected List<Drawable> getIconList(AppStructure structure)
    {
        List<Drawable> icons = new ArrayList<>();
        List<ViewControllerDescription> viewControllerList = new ArrayList<>();

        for (int viewControllerIdx : structure.viewControllers)
            for (ViewControllerDescription viewControllerDescription : structure.viewControllerDescriptions)
                if (viewControllerDescription.getIdx() == viewControllerIdx)
                    viewControllerList.add(viewControllerDescription);

        for (ViewControllerDescription viewControllerDescription : viewControllerList)
        {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected state uses the selected icon when that asset exists, and otherwise the
            // plain icon, so the tab then shows the same image in both states.
            if (Utils.exists(viewControllerDescription.getSelectedIconFile(this), assetManager))
            {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(viewControllerDescription.getSelectedIconFile(this)));
            }
            else
            {
                // Get the same icon as the inverse icon (empty state)
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(viewControllerDescription.getIconFile(this)));
            }
            // The empty state set matches any state, so it goes last; StateListDrawable picks the
            // first matching entry, and adding this one first would hide the selected icon.
            stateListDrawable.addState(new int[]{}, assetManager.getDrawable(viewControllerDescription.getIconFile(this)));
            icons.add(stateListDrawable);
        }

        return icons;
    }

    /**
     * Shows the action button without changing its click handling when the page's controller
     * action names FlipFragment by simple or full class name. Otherwise it shows the button with
     * the page's action controller icon and a click that opens that controller in
     * BackNavBarActivity. With neither, it hides the button but keeps its space (INVISIBLE).
     */
    protected void setSwitcherPosition(int position)
    {
        ViewControllerDescription viewController = appStructure.getViewControllerDescription(appStructure.viewControllers.get(position));
        ViewControllerDescription actionViewController = actionViewControllerList.get(position);

        if ((viewController != null && viewController.getAction().equals(FlipFragment.class.getSimpleName())) || (viewController != null && viewController.getAction().equals(FlipFragment.class.getName())))
        {
            btnAction.setVisibility(View.VISIBLE);
        }
        else if (actionViewController != null)
        {
            btnAction.setVisibility(View.VISIBLE);
            Bundle extras = new Bundle();
            extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, actionViewController);
            initActionButton(actionViewController.getIconFile(this), v -> startActivitySmartGuide(BackNavBarActivity.class, extras, appSessionIdx));
        }
        else
        {
            btnAction.setVisibility(View.INVISIBLE);
        }
    }
}
