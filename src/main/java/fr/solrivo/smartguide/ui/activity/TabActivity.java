/*
 * Builds a tabbed screen whose pages and tabs come from the loaded app structure. onCreate
 * inflates the layout, lets initDesign replace the default tab colours with per-class style
 * values, then calls initContentViews to build the pager from the session's fragments and a tab
 * bar bound to it. initDesign must run first, because the titles and icons built later are tinted
 * with the colour fields it may overwrite. Titles and icons are gathered with the same lookup, so
 * both lists follow the order of appStructure.viewControllers. Leaving through back needs two
 * presses within two seconds.
 */
package fr.solrivo.smartguide.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.components.tab.SMATabMode;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends BaseActivity {
    private String      TAG = "TabActivity";
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; while it is
     * true, the next back press leaves the screen.
     */
    protected boolean                   doubleBackToExitPressedOnce = false;
    protected SMATabLayout              tab;
    protected SMAViewPager              pager;
    protected ClassStyleDescription     classStyleDescription;
    //Design
    protected String                 COLOR_TAB_SELECTED = "#000000";
    /**
     * Hex strings passed to Color.parseColor, so any value initDesign puts here must be a colour
     * string parseColor accepts.
     */
    protected String                 COLOR_TAB_UNSELECTED = "#DDDDDD";
    protected String                 COLOR_TAB_BACKGROUND = "#FFFFFF";

    //**********************************************************************************************
    // Life Cycle
    //**********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // The simple class name is used, so a subclass is styled under its own name rather than
        // "TabActivity".
        initDesign(this.getClass().getSimpleName());
        initContentViews();
    }

    protected void initContentViews(){
        this.tab = (SMATabLayout)findViewById(R.id.tab);
        this.pager = (SMAViewPager) findViewById(R.id.pager);
        // Init Fragments
        List<Fragment> fragments = StructureManager.getFragmentList(this.appStructure, this.appSessionIdx);
        // Create View Pager
        pager.fragmentManager(this.getFragmentManager())
                .setFragments(fragments)
                .create();

        // Keeps every page alive so switching tabs does not rebuild fragments; with 3 fragments
        // the limit is 2. With a single fragment the value 0 falls below ViewPager's minimum and
        // the default of 1 applies.
        pager.setOffscreenPageLimit(fragments.size() - 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard when the page changes. getCurrentFocus() returns null when no
                // view has focus; the empty catch absorbs that exception and any other failure, so
                // a page change never crashes.
                try{
                    InputMethodManager imm = (InputMethodManager) TabActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(TabActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e){

                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Create Tab Layout
        tab.titles(getTabTitles(this.appStructure))
                .icons(getIconList(this.appStructure))
                .stateListColorTitle(this.assetManager.getStateListColor().
                        selected(COLOR_TAB_SELECTED).
                        inverse(COLOR_TAB_UNSELECTED))
                .textSize(10)
                .viewPager(pager);
        // Check Orientation
        int currentOrientation = getResources().getConfiguration().orientation;
        // Portrait uses vertical mode; landscape and every other orientation value use horizontal
        // mode.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // VERTICAL
            tab.create(SMATabMode.VERTICAL);
        }
        else {
            // HORIZONTAL
            tab.create(SMATabMode.HORIZONTAL);
        }
    }


    //**********************************************************************************************
    //Initialization
    //**********************************************************************************************

    protected void initDesign(String className) {
        // Looks up the style by simple name first, e.g. "TabActivity". Only if that returns null
        // is the fully qualified name tried next.
        this.classStyleDescription = this.appStructure.getClassStyleDescription(className);

        if (this.classStyleDescription == null) {
            this.classStyleDescription = this.appStructure.getClassStyleDescription(this.getClass().getName());
        }

        // With no style under either name, the default colour fields stay as they are.
        if (this.classStyleDescription != null) {

            // TabBar Items Color
            if (this.classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_icon_selected)) != null) {
                // The stored value is cast to String, so a non-String entry throws
                // ClassCastException here. A String that is not a valid colour instead fails later
                // inside Color.parseColor.
                this.COLOR_TAB_SELECTED = (String) this.classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_icon_selected));
            }
            if (this.classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_icon_unselected)) != null) {
                this.COLOR_TAB_UNSELECTED = (String) this.classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_icon_unselected));
            }
            if (this.classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar)) != null) {
                this.COLOR_TAB_BACKGROUND = (String) this.classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar));
            }
        }

        // The view is found here because this method runs before initContentViews assigns tab. The
        // selected colour also serves as the indicator colour.
        this.tab = (SMATabLayout)findViewById(R.id.tab);
        this.tab.setSelectedTabIndicatorColor(Color.parseColor(this.COLOR_TAB_SELECTED));
        this.tab.setBackgroundColor(Color.parseColor(this.COLOR_TAB_BACKGROUND));

    }


    //**********************************************************************************************
    // Activity Override
    //**********************************************************************************************

    @Override
    public void onBackPressed() {
        // A second press inside the window falls through to the default back behaviour.
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        Toast msg = Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT);
        msg.show();

        // After 2000 ms the flag resets, so a later press shows the toast again instead of
        // leaving.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }

        }, 2000);
    }


    //**********************************************************************************************
    // Utils
    //**********************************************************************************************

    public List<String> getTabTitles(AppStructure appStructure) {
        List<String> result = new ArrayList<String>();

        // For each index in viewControllers, every description is scanned, and each one with a
        // matching idx adds a title. For example, viewControllers [3, 1] gives the title of
        // description 3, then description 1. An index with no match adds nothing, and duplicate
        // matches add several titles.
        for (int viewControllerIdx : appStructure.viewControllers) {
            for (ViewControllerDescription viewControllerDescription : appStructure.viewControllerDescriptions) {
                if (viewControllerDescription.getIdx() == viewControllerIdx) {
                    result.add(viewControllerDescription.getTabTitle(this));
                }
            }
        }

        return result;
    }

    protected List<Drawable> getIconList(AppStructure appStructure) {
        List<Drawable> result = new ArrayList<>();
        // Uses the same matching as getTabTitles, so icon i belongs to the same description as
        // title i.
        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();

        for (int viewControllerIdx : appStructure.viewControllers) {
            for (ViewControllerDescription viewControllerDescription : appStructure.viewControllerDescriptions) {
                if (viewControllerDescription.getIdx() == viewControllerIdx) {
                    viewControllerDescriptions.add(viewControllerDescription);
                }
            }
        }

        for (ViewControllerDescription viewControllerDescription : viewControllerDescriptions) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // For the selected state, a dedicated selected icon is used if its file exists in the
            // assets. Otherwise the plain icon is tinted with COLOR_TAB_SELECTED.
            if (Utils.exists(viewControllerDescription.getSelectedIconFile(this), this.assetManager)) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, this.assetManager.getDrawable(viewControllerDescription.getSelectedIconFile(this)));
            }
            else {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, this.assetManager.getDrawable(viewControllerDescription.getIconFile
                        (this)).filter(this.COLOR_TAB_SELECTED));
            }
            // The empty state set matches every state. It is added last because StateListDrawable
            // picks the first state that matches; added first, it would hide the selected icon.
            stateListDrawable.addState(new int[] {}, this.assetManager.getDrawable(viewControllerDescription.getIconFile(this)).filter(this.COLOR_TAB_UNSELECTED));
            result.add(stateListDrawable);
        }

        return result;
    }

}
