/*
 * Shows a point of interest's additional images in a cover-flow carousel, starting with its main
 * photo. As the user scrolls, the summary of the image in front goes into shortTextPOI.
 * onCreateView inflates the layout and applies the style through initDesign before building the
 * content. initContentViews first runs the base version, then builds the carousel from
 * restrictedTourPOI, appContent and assetManager. Turning the device to landscape asks the
 * activity for portrait again.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.coverflow.CoverFlowAdapter;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout to display POI with a slideshow
 */
public class POICarouselFragment extends POIBaseFragment {

    public POICarouselFragment()
    {
    }

    public static POICarouselFragment newInstance() {
        return new POICarouselFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_slideshow, container, false);
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        return view;
    }

    /**
     * Initialize variables
     */
    @Override
    protected void initContentViews() {
        // The base version runs first. The carousel code below reads restrictedTourPOI and
        // shortTextPOI, which are inherited and not declared here.
        super.initContentViews();

        coverflowGallery = (FeatureCoverFlow) view.findViewById(R.id.coverflow);
        // Without a coverflow view in the layout nothing else is set up, and the caption is never
        // updated on scroll.
        if(coverflowGallery != null){
            List<String> pathImagesList = new ArrayList<>();
            List<Media> additionalImages = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional,
                    Media.MediaCategory.MediaCategoryImage);
            int firstImagePositionToShow = getFirstImagePositionToShow(additionalImages);
            int listIterationIndex = firstImagePositionToShow;
            final List<Media> mediaImageListOrderedImmutable = new ArrayList<>();
            // Reorder the images so that the main photo comes first
            for(int index = 0; index < additionalImages.size(); ++index)
            {
                // The loop walks the list once, starting at the main photo and wrapping with the
                // modulo. With four images and the main photo at position 2, imageIndex takes 2,
                // 3, 0, 1, so the main photo lands at position 0 and the rest keep their relative
                // order. The media list and the path list are filled in step, so one position
                // addresses both.
                int imageIndex = listIterationIndex % additionalImages.size();
                // Media are fetched again from appContent by index and kept in a final list, so
                // the scroll listener can read their summaries later.
                mediaImageListOrderedImmutable.add(appContent.getMedia(additionalImages.get(imageIndex).idx));
                pathImagesList.add(Utils.getImageNameToLoad(appContent.getMedia(additionalImages.get(imageIndex).idx).filename,
                        3, assetManager));
                listIterationIndex = imageIndex + 1;

            }
            CoverFlowAdapter coverFlowAdapter = new CoverFlowAdapter(this.getActivity(), assetManager, pathImagesList);
            coverflowGallery.setAdapter(coverFlowAdapter);
            // Reflections are turned off. Position 0, which holds the main photo after the
            // rotation, is shown first.
            coverflowGallery.setReflectionOpacity(0);
            coverflowGallery.scrollToPosition(0);
            coverflowGallery.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
                @Override
                public void onScrolledToPosition(int position){
                    // The position indexes the rotated list, which is in the same order as
                    // pathImagesList given to the adapter. An image without summary clears the
                    // caption.
                    String summary = mediaImageListOrderedImmutable.get(position).summary;
                    shortTextPOI.setText(summary != null ? Html.fromHtml(summary) : "");
                }

                @Override
                public void onScrolling(){

                }
            });
        }
    }

    /**
     * Returns the main photo's position in the list. Returns 0 when the list is empty, the POI has
     * no main photo, or the main photo is not in the list.
     */
    protected int getFirstImagePositionToShow(List<Media> additionalImages) {
        int storedPosition = 0;
        for (Media media : additionalImages) {
            // A match needs the same idx as the POI's main photo. The list position is returned,
            // not the media index.
            if(this.restrictedTourPOI.mainPhoto() != null && media.idx == this.restrictedTourPOI.mainPhoto().idx) {
                return storedPosition;
            } else {
                storedPosition += 1;
            }
        }
        return 0;
    }

    /**
     * Lock portrait mode
     *
     * @param newConfig The screen configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Only landscape triggers this. The activity is asked for portrait instead of being
            // recreated as MediaImageFragment does.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
