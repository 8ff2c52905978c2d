/*
 * Pages through every POI of one tour, one fragment per POI, opening on the POI named in the
 * intent. initContentViews reads the tour index and "poi_idx" from the extras and looks the tour
 * up in the inherited appContent. It picks a fragment class for each POI by its player_type and
 * builds it through setFragmentPOI. setFragmentPOI packs the session index and the
 * restrictedTourPOI field into the fragment's arguments, so that field must be set before each
 * call. The title view receives the full list of POI titles, and each page change sets its text to
 * the selected POI's title.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class POIPagerActivity extends BaseActivity
{
    protected SMAViewPager poiPager;

    /**
     * Animate Layout
     */
    protected FrameLayout animateLayout;

    /**
     * Content
     */
    protected List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Overwritten for every POI in the loop; after setup it holds the tour's last POI.
     */
    protected RestrictedTourPOI restrictedTourPOI;
    protected int currentPOIId;
    protected int tourIdx;
    /**
     * Index of the opened POI within the tour's POI list; it stays 0 when no entry matches.
     */
    protected int position;
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_pager);
        initContentViews();
        initDesign(getClass().getName());
    }

    protected void initContentViews()
    {
        initBackNavBar();

        poiPager = (SMAViewPager) findViewById(R.id.poi_pager);

        // Without extras, tourIdx and currentPOIId both stay 0, so tour 0 is shown starting on its
        // first page.
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            tourIdx = bundle.getInt(InitConfig.INTENT_EXTRA_TOUR_IDX);
            currentPOIId = bundle.getInt("poi_idx");
        }

        Tour tour = appContent.getTour(tourIdx);
        List<DataTitle> titleList = new ArrayList<DataTitle>();

        //create the title
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);

        //find the current position
        for (int i = 0; i < tour.pois_idx.size(); i++)
        {
            // There is no break, so the last match wins. For example, with pois_idx [7, 3, 9] and
            // currentPOIId 9, position becomes 2.
            if (tour.pois_idx.get(i) == currentPOIId)
            {
                position = i;
            }
        }

        //find the fragment to display
        for (int poiIdx : tour.pois_idx)
        {
            POI poi = appContent.getPOI(poiIdx);

            // setFragmentPOI reads this field rather than taking a parameter, so this assignment
            // must come before the switch.
            restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);

            Fragment fragment;

            //Depending of the type of POI We display different Fragment
            switch (poi.player_type)
            {
                // Player types 0 to 4 map to the short text, full screen, long text, web view and
                // father/sons fragments; any other value gets ErrorFragment.
                case 0:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.POIShortTextFragment");
                    break;
                case 1:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.POIFullScreenFragment");
                    break;
                case 2:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.POILongTextFragment");
                    break;
                case 3:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.POIWebViewFragment");
                    break;
                case 4:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment");
                    break;
                default:
                    fragment = setFragmentPOI("fr.solrivo.smartguide.ui.fragment.ErrorFragment");
                    break;
            }
            // fragmentList and titleList gain exactly one entry per POI in tour order, so a pager
            // position also indexes the matching title.
            fragmentList.add(fragment);

            //fill the title view
            titleList.add(new DataTitle(poi.title, poi.idx, 0));

        }

        poiPager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();

        // Set before the listener is attached, so this initial selection does not pass through
        // onPageSelected; the title view gets its start index separately below.
        poiPager.setCurrentItem(position);

        poiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only String titles are pushed to the title view; any other type leaves the
                // previous text in place.
                if (titleList.get(position).title instanceof String)
                {
                    switchTitleView.setText((String) titleList.get(position).title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // The same start index given to the pager is written into the title view's field before
        // initData runs.
        switchTitleView.TITLE_SWITCH_FIRST_TITLE_SELECTED = position;
        switchTitleView.initData(titleList, assetManager);
    }

    protected void initDesign(String classIdentifier)
    {
        initDesignNavBar();
    }

    /**
     * Builds a fragment from a class name and gives it this activity's session index and the
     * current restrictedTourPOI. Any of the three reflection failures is logged and returns null.
     */
    protected Fragment setFragmentPOI(String clsName)
    {
        Fragment fragment = null;
        try
        {
            // The class must be a Fragment subclass with an accessible no-argument constructor.
            fragment = (Fragment) Class.forName(clsName).newInstance();
            Bundle arguments = new Bundle();
            arguments.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, this.appSessionIdx);
            arguments.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, this.restrictedTourPOI);
            fragment.setArguments(arguments);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return fragment;
    }
}
