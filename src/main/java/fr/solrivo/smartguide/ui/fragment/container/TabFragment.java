/*
 * Shows the child screens of one view-controller description behind a tab bar, either in a pager
 * linked to the tabs or in a fragment container whose content is swapped on tab selection, chosen
 * by the "tabMode" description entry. initDesign runs first to read colours, font and background
 * from the description into the fields and style the tab bar; initContentViews then builds the
 * children, titles and tab mode using those colours. In pager mode a beacon map child makes this
 * fragment a beacon listener of the session, and each detected beacon pages to the map child whose
 * tour index matches. The listener is removed in onDestroyView, and landscape changes request
 * portrait again.
 */
package fr.solrivo.smartguide.ui.fragment.container;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.beacon.BeaconMapListener;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.components.tab.SMATabMode;
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.MapboxFragment;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabFragment as the name suggest contains a TabLayout.
 * This Tab allow user to naviguate between loaded fragment.
 */
public class TabFragment extends BaseFragment implements BeaconMapListener {
    private String TAG = "TabFragment";
    /**
     * Copied from the description's idx and used as the pager's view id and as the fragment
     * container's index.
     */
    protected int eventIdx = 0;

    protected View view;
    protected ViewControllerDescription viewController;

    protected SwitchTitleView switchTitleView;
    protected SMAViewPager pager;
    protected SMATabLayout tab;
    protected FragmentContainer fragmentContainer;
    protected List<android.app.Fragment> fragmentList;

    /**
     * Defaults kept unless the description supplies a value for the matching key in initDesign.
     */
    protected String COLOR_TAB_SELECTED = "#000000";
    protected String COLOR_TAB_UNSELECTED = "#DDDDDD";
    protected String TAB_BACKGROUND = "#FFFFFF";
    protected String COLOR_SELECTOR_TAB = "#FFFFFF";
    /**
     * Empty by default; it is passed to the asset manager's typeface lookup whether or not the
     * description overrides it.
     */
    protected String FONT_TAB_TITLE = "";

    /**
     * Creates a new empty TabFragment
     */
    public static TabFragment newInstance() {
        return new TabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab, container, false);

        // Runs before initContentViews so the colour fields already hold the description's values
        // when the tab bar is created.
        initDesign(this.getClass().getName());
        initContentViews();

        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        tab = (SMATabLayout) view.findViewById(R.id.tab_frag);
        pager = (SMAViewPager) view.findViewById(R.id.pager_frag);

        if (viewController != null) {
            eventIdx = viewController.getIdx();
            List<Integer> baseViewControllerIndex =
                    (List<Integer>) viewController.getDescription(resourceString(R.string.default_view_controllers));

            // Without a list of default child controllers no children, tabs or pager content are
            // built.
            if (baseViewControllerIndex != null) {
                fragmentList = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx, appStructure);

                // Fragment container mode: the tabs swap fragments in a container instead of a pager
                if (viewController.getDescription("tabMode") != null && viewController.getDescription("tabMode").equals("fragmentContainer")) {

                    pager.setVisibility(View.GONE);
                    fragmentContainer = (FragmentContainer) view.findViewById(R.id.fragment_layout);
                    fragmentContainer.setVisibility(View.VISIBLE);

                    // The container receives the whole list and then shows the first child, so tab
                    // 0 and the displayed content agree at start.
                    fragmentContainer.initData(fragmentList, eventIdx);
                    fragmentContainer.replaceCurrentFragment(fragmentList.get(0), FragmentAnimation.NULL);

                    tab
                            .titles(getTabTitles())
                            .icons(workaroundTabTitle())
                            .stateListColorTitle(
                                            assetManager
                                                    .getStateListColor()
                                                    .selected(COLOR_TAB_SELECTED)
                                                    .inverse(COLOR_TAB_UNSELECTED))
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);

                    tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Tab selection is the only thing that changes the container's content
                            // in this mode, using the tab position as the index into fragmentList.
                            fragmentContainer.replaceCurrentFragment(tab.getPosition(), FragmentAnimation.NULL);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                } else {
                    // A page limit of 1 keeps only the neighbours of the current page alive,
                    // unlike FlipFragment, which keeps every page.
                    pager.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
                    pager.setOffscreenPageLimit(1);
                    pager.setId(eventIdx);

                    tab
                            .titles(getTabTitles())
                            .stateListColorTitle(
                                            assetManager
                                                    .getStateListColor()
                                                    .selected(COLOR_TAB_SELECTED)
                                                    .inverse(COLOR_TAB_UNSELECTED))
                            .viewPager(pager)
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);

                    //Disable swipe on the pager when a map fragment is a child
                    boolean mapFound = false;
                    boolean beaconMapFound = false;
                    // The flags make each kind take effect at most once, so several beacon map
                    // children still register this fragment as a listener a single time.
                    for (android.app.Fragment fragment : fragmentList) {
                        if ((fragment.getClass() == MapFragment.class && !mapFound) || (fragment.getClass() == MapboxFragment.class && !mapFound)) {
                            pager.swipeable(false);
                            mapFound = true;
                        } else if (fragment.getClass() == MapBeaconFragment.class && !beaconMapFound) {
                            pager.swipeable(false);
                            // Only pager mode registers, because beacon events move the pager,
                            // which is hidden in container mode.
                            MainApp.getSession(appSessionIdx).addBeaconMapListener(this);
                            beaconMapFound = true;
                        }
                    }
                }
                // With 4 or more children the tabs scroll instead of being squeezed into the bar
                // width; 3 or fewer keep the default mode.
                if (fragmentList.size() > 3) {
                    tab.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        }
    }

    @Override
    protected void initDesign(String className) {
        // The arguments are read here as well because this method runs before initContentViews,
        // which reads them again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {
            if (viewController.getDescription(resourceString(R.string.tab_color_tab_selected)) != null) {
                COLOR_TAB_SELECTED = (String) viewController.getDescription(resourceString(R.string.tab_color_tab_selected));
            }
            if (viewController.getDescription(resourceString(R.string.tab_color_tab_unselected)) != null) {
                COLOR_TAB_UNSELECTED = (String) viewController.getDescription(resourceString(R.string.tab_color_tab_unselected));
            }
            if (viewController.getDescription(resourceString(R.string.bkg_tab_bar)) != null) {
                TAB_BACKGROUND = (String) viewController.getDescription(resourceString(R.string.bkg_tab_bar));
            }
            if (viewController.getDescription(resourceString(R.string.tab_font_tab_title)) != null) {
                FONT_TAB_TITLE = (String) viewController.getDescription(resourceString(R.string.tab_font_tab_title));
            }
            if (viewController.getDescription(resourceString(R.string.tab_color_selector)) != null) {
                COLOR_SELECTOR_TAB = (String) viewController.getDescription(resourceString(R.string.tab_color_selector));
            }

            // Looked up here because initContentViews has not yet assigned tab when this method
            // runs.
            tab = (SMATabLayout) view.findViewById(R.id.tab_frag);

            // A value starting with "#", such as "#FFFFFF", is parsed as a colour; any other value
            // is taken as a drawable name from the asset manager.
            if (TAB_BACKGROUND.startsWith("#")) {
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            } else {
                tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
            }

            // Unlike the background, the indicator value is always parsed as a colour string.
            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_SELECTOR_TAB));
            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initContentViews registers again when the view is created again. A detached or
        // destroyed fragment no longer moves its old pager to a beacon's map.
        MainApp.getSession(appSessionIdx).removeBeaconMapListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This function allow to retrieve the titles for each tab.
     * It's get the default index to loaded and get each title description.
     *
     * @return The list of tab title.
     */
    protected List<String> getTabTitles() {
        // Titles follow the order of the default child index list, one title per index, read from
        // each child's description in the app structure.
        List<Integer> indexList =
                (List<Integer>) viewController.getDescription(getActivity().getResources().getString(R.string.default_view_controllers));

        List<String> tabTitles = new ArrayList<>();
        for (int viewControllerIdx : indexList) {
            tabTitles.add((String) appStructure.getViewControllerDescription(viewControllerIdx)
                    .getDescription(getActivity().getResources().getString(R.string.default_title)));
        }

        return tabTitles;
    }

    /**
     * Returns one empty (null) icon per tab title.
     */
    protected List<Drawable> workaroundTabTitle() {
        // Builds one null entry per title, so it calls getTabTitles again rather than sharing its
        // result.
        List<Drawable> workaround = new ArrayList<>();

        for (String s : getTabTitles()) {
            workaround.add(null);
        }

        return workaround;
    }

    /**
     * Scans every child and pages to each MapBeaconFragment whose tourIdx matches; if children at
     * positions 1 and 3 both match, the pager ends on 3. When none match the page does not change.
     */
    protected void setMapBeaconFragmentWithTourIdx(int tour_idx) {
        int idx = 0;
        for (android.app.Fragment fragment : fragmentList) {
            if ((fragment instanceof MapBeaconFragment)) {
                if (((MapBeaconFragment) fragment).tourIdx == tour_idx) {
                    pager.setCurrentItem(idx);
                }
            }
            // The index counts every child, not only map children, so it matches the pager
            // position.
            idx++;
        }
    }

    @Override
    public void onBeaconDetected(Beacon beacon, int range) {
        // Each detection can move the user to another tab; the range value is not used.
        setMapBeaconFragmentWithTourIdx(beacon.tour_idx);
    }

    @Override
    public void noBeaconDetected() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is turned back to portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
