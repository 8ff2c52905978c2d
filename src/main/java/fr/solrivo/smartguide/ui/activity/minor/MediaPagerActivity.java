/*
 * Shows a tour POI's additional image media as swipeable pages, with an "n/total" counter title
 * and previous/next arrows. onCreate sets the layout and then builds everything in
 * initContentViews. That method reads the POI from the launching intent and creates one
 * MediaImageFragment per additional image, sending an analytics media-open event for each one. It
 * hands the fragments to the pager and wires both swipes and arrow clicks to updateUI, which dims
 * the arrow at either end and rewrites the counter. onViewClicked, the MediaImageFragment
 * callback, toggles the arrows. switchTitleView, assetManager and appSessionIdx are inherited
 * state, not declared here.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerActivity extends BaseActivity implements MediaImageFragment.MediaImageListener
{
    private String TAG = MediaPagerActivity.class.getSimpleName();
    //UI Component
    protected SMAViewPager pager;
    /**
     * Either arrow may be absent from the layout, so each use is null-checked; both stay null when
     * no POI was passed in.
     */
    protected ImageView nextImage;
    protected ImageView previousImage;
    //Navigation
    protected boolean isUIVisible = true;
    protected LinearLayout background;

    /**
     * Content
     */
    protected RestrictedTourPOI restrictedTourPOI;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before initDesign and initContentViews, since both look up views in this
        // layout.
        setContentView(R.layout.activity_media_pager);
        //Top Nav Bar
        initDesign(getClass().getName());
        initContentViews();
    }

    /**
     * Overridable hook; the class identifier is ignored here and only the nav bar design is
     * applied.
     */
    protected void initDesign(String classIdentifier)
    {
        initDesignNavBar();
    }

    protected void initContentViews()
    {
        // Every view lookup below returns null unless the restrictedTourPOI branch runs, so the
        // later callbacks all null-check.
        initBackNavBar();

        /**
         * Bundle Data
         */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing extras bundle or key leaves this null, and the whole pager, title and
            // arrow setup below is skipped.
            restrictedTourPOI = (RestrictedTourPOI) bundle.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
        }

        background = (LinearLayout) findViewById(R.id.background);

        if(restrictedTourPOI != null)
        {
            List<Fragment> fragments = new ArrayList<>();
            // Pages follow the POI's media order, and only roles of type additional with an image
            // category become pages. For example, roles [main image, additional image, additional
            // video, additional image] give two pages.
            for (Media.MediaRole mediaRole : restrictedTourPOI.medias_roles)
            {
                if (mediaRole.role == Media.MediaRoleType.MediaRoleAdditional)
                {
                    switch (mediaRole.media.media_category)
                    {
                        case MediaCategoryImage:
                            // The event is sent once per image while the pages are built, not when
                            // a page is shown.
                            AnalyticsUtils.get().sendMediaOpen(mediaRole.media_idx + "", "image");
                            Bundle arguments = new Bundle();
                            // Each page gets a view controller description built from the POI
                            // title and that media's index, plus the session index it must use.
                            arguments.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMediaImageViewController(this, restrictedTourPOI.title, mediaRole.media_idx));
                            arguments.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                            Fragment fragment = new MediaImageFragment();
                            fragment.setArguments(arguments);
                            fragments.add(fragment);
                            break;
                        default:
                            break;
                    }
                }
            }

            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            // The pager opens on the first page, so the counter starts at "1/N", where N is the
            // number of image pages built.
            switchTitleView.initData("1/" + fragments.size(), assetManager);

            pager=(SMAViewPager)findViewById(R.id.pager);
            pager.fragmentManager(getFragmentManager()).setFragments(fragments).create();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // Swipes go through the same dimming and counter update as the arrow buttons.
                    updateUI(position, pager.getAdapter().getCount());
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

            previousImage=(ImageView)findViewById(R.id.previousImage);
            if (previousImage!=null)
            {
                // Arrows are shown only when the POI reports more than one additional media. This
                // is a different count from the number of image fragments built above.
                if(this.restrictedTourPOI.additionalMediasCount()>1)
                {
                    previousImage.setImageDrawable(assetManager.getDrawable("gallery_previous_image.png").density(3));
                    previousImage.setVisibility(View.VISIBLE);
                    // If the asset cannot be loaded, the drawable stays null and the arrow is
                    // hidden. onViewClicked later checks the drawable to decide whether the arrow
                    // may reappear.
                    if (previousImage.getDrawable() == null)
                    {
                        previousImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Starts dimmed because the pager opens on page 0, where there is nothing
                        // before.
                        previousImage.setAlpha(.5f);
                        previousImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // At the first page the click does nothing.
                                if (pager.getCurrentItem() > 0)
                                {
                                    int nextIndex = pager.getCurrentItem() - 1;
                                    if (nextIndex == 0)
                                    {
                                        previousImage.setAlpha(.5f);
                                    }
                                    if(nextImage != null)
                                    {
                                        nextImage.setAlpha(1f);
                                    }
                                    pager.setCurrentItem(nextIndex);
                                    // updateUI sets the same alphas and title whether it is
                                    // reached from here or from the page listener, so running it
                                    // on both paths is harmless.
                                    updateUI(nextIndex,pager.getAdapter().getCount());
                                }
                            }
                        });
                    }
                }
                else
                {
                    previousImage.setVisibility(View.GONE);
                }
            }

            nextImage=(ImageView)findViewById(R.id.nextImage);
            if (nextImage!=null)
            {
                if(this.restrictedTourPOI.additionalMediasCount()>1)
                {
                    // Unlike the previous arrow, this one starts at full opacity, since page 0
                    // always has a following page when there are two or more pages.
                    nextImage.setImageDrawable(assetManager.getDrawable("gallery_next_image.png").density(3));
                    if (nextImage.getDrawable() == null)
                    {
                        nextImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        nextImage.setVisibility(View.VISIBLE);
                        nextImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // At the last page the click does nothing. For example, with 3
                                // pages only items 0 and 1 can advance.
                                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
                                {
                                    int nextIndex = pager.getCurrentItem() + 1;
                                    pager.setCurrentItem(nextIndex);
                                    updateUI(nextIndex,pager.getAdapter().getCount());
                                }
                            }
                        });
                    }
                }
                else
                {
                    nextImage.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Update the UI when the Scroll View state is changed
     *
     * @param position The selected item index
     * @param count    The number of items in the pager
     */
    protected void updateUI(int position, int count)
    {
        // Nothing changes, including the counter, unless there are at least two pages and both
        // arrows exist. For example, with count 3 and position 2, next is dimmed, previous is
        // full, and the title reads "3/3".
        if (count > 1 && nextImage != null && previousImage != null)
        {
            if (position == 0)
            {
                previousImage.setAlpha(.5f);
                nextImage.setAlpha(1f);
            }
            else if (position == count - 1)
            {
                nextImage.setAlpha(.5f);
                previousImage.setAlpha(1f);
            }
            else
            {
                previousImage.setAlpha(1f);
                nextImage.setAlpha(1f);
            }

            //update title pager
            switchTitleView.setText((position+1) + "/" + pager.getAdapter().getCount());
        }
    }


    /**
     * Media Image Fragment click listener
     * @param isUIVisible The visibility of the UI
     */
    @Override
    public void onViewClicked(boolean isUIVisible)
    {
        // A true argument hides both arrows and stores false; false shows them and stores true. If
        // either arrow is null, the argument is stored as given and visibility is left untouched.
        this.isUIVisible = isUIVisible;
        if (this.isUIVisible)
        {
            //hide the next & previous arrows
            if (previousImage != null && nextImage != null)
            {
                previousImage.setVisibility(View.GONE);
                nextImage.setVisibility(View.GONE);
                this.isUIVisible = false;
            }
        }
        else
        {
            if (previousImage != null && nextImage != null)
            {
                // Only arrows that setup gave an image come back; the others stay hidden.
                previousImage.setVisibility(previousImage.getDrawable() != null ? View.VISIBLE : View.GONE);
                nextImage.setVisibility(nextImage.getDrawable() != null ? View.VISIBLE : View.GONE);
                this.isUIVisible = true;
            }
        }
    }
}
