package fr.solrivo.smartguide.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.imageview.SMAZoomableImageView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Utils;

/**
 * A fragment to display an image
 */
public class MediaImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for logging
     */
    private String TAG = MediaImageFragment.class.getSimpleName();

    /**
     * The image view for displaying media
     */
    protected SMAZoomableImageView imgMediaView;

    /**
     * The main layout
     */
    protected FrameLayout backgroundLayout;

    /**
     * The small description of the media
     */
    protected TextView summaryTextView;

    /**
     * The scrollview containing the textview
     */
    protected ScrollView scrollView;

    /**
     * The main view
     */
    protected View view;

    /**
     * Indicate if UI is currently visible
     */
    protected boolean isUIVisible = true;

    /**
     * The index of the media to display
     */
    protected int mediaIdx = 0;

    /**
     * The display type of the media
     */
    protected int displayType = 0;

    /**
     * The controller description
     */
    protected ViewControllerDescription viewController;

    /**
     * The class style Description
     */
    protected ClassStyleDescription classStyleDescription;

    /**
     * Customizable data
     */
    protected String BACKGROUND = "#000000";
    /**
     * Eight-digit values are ARGB, so the default summary background is a translucent black over
     * the image.
     */
    protected String BACKGROUND_SUMMARY = "#55000000";
    protected String COLOR_TEXT_SUMMARY = "#FFFFFF";
    /**
     * Empty means the default typeface is kept (see initDesign).
     */
    protected String FONT_TEXT_SUMMARY = "";

    /**
     * Listener to communicate with the activity
     */
    protected MediaImageListener mediaImageListener;

    /**
     * Creates the view of the fragment
     *
     * @return the associated view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initContentViews must run before initDesign, because initDesign lowers the max zoom
        // that initContentViews sets on imgMediaView.
        view = inflater.inflate(R.layout.fragment_media_image, container, false);
        initContentViews();
        initDesign(this.getClass().getSimpleName());
        return view;
    }

    /**
     * Init the different views
     */
    protected void initContentViews()
    {
        Bundle args = getArguments();
        if(args != null){
            this.viewController = (ViewControllerDescription) args.
                    getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        if(viewController != null){
            mediaIdx = (int) viewController.getDescription(resourceString(R.string.media_media_idx));
            // The display type is optional. When the key is absent it stays 0, the zoomable mode
            // with a summary.
            if(viewController.getDescription(getString(R.string.media_int_display_type)) != null) {
                displayType = (int) viewController.getDescription(getString(R.string.media_int_display_type));
            }

        }
        // A media index of 0 means nothing is bound. The image, summary and their click listeners
        // are left as the layout inflated them.
        if(mediaIdx != 0) {
            Media media = appContent.getMedia(mediaIdx);
            imgMediaView = (SMAZoomableImageView) view.findViewById(R.id.media_image);
            imgMediaView.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(media.filename,
                    2,assetManager)));
            // This is lowered to 1 in initDesign when the display type is non-zero.
            imgMediaView.setMaxZoom(5);
            imgMediaView.setOnClickListener(this);
            scrollView = (ScrollView) view.findViewById(R.id.media_scroll_summary);
            summaryTextView = (TextView) view.findViewById(R.id.media_summary);
            // A null or empty summary hides both the scroll view and the text, so no empty
            // translucent strip is left over the image.
            if(media.summary != null && !media.summary.equals("")){
                scrollView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.VISIBLE);
                summaryTextView.setText(Html.fromHtml(media.summary));
                summaryTextView.setOnClickListener(this);
            }
            else{
                scrollView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Init the different customizable views
     *
     * @param className The class name of the fragment
     */
    protected void initDesign(String className){
        // The style is looked up by simple class name first, then by fully qualified name.
        classStyleDescription = appStructure.getClassStyleDescription(className);
        if(classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }
        if(classStyleDescription != null) {
            if(classStyleDescription.getDescription(resourceString(R.string.media_bkg)) != null) {
                BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.media_bkg));
            }
            if(classStyleDescription.getDescription(resourceString(R.string.media_bkg_summary)) != null) {
                BACKGROUND_SUMMARY = (String) classStyleDescription.getDescription(
                        resourceString(R.string.media_bkg_summary));
            }
            // An empty font value is ignored, so the default typeface is kept.
            if(classStyleDescription.getDescription(resourceString(R.string.media_font_text_summary)) != null
                    && !classStyleDescription.getDescription(resourceString(R.string.media_font_text_summary)).equals("")) {
                FONT_TEXT_SUMMARY = (String) classStyleDescription.getDescription(
                        resourceString(R.string.media_font_text_summary));
            }
            if(classStyleDescription.getDescription(resourceString(R.string.media_color_text_summary)) != null) {
                COLOR_TEXT_SUMMARY = (String) classStyleDescription.getDescription(
                        resourceString(R.string.media_color_text_summary));
            }
        }

        // These views are looked up again here because initContentViews only binds them when
        // mediaIdx is non-zero.
        imgMediaView = (SMAZoomableImageView) view.findViewById(R.id.media_image);
        backgroundLayout = (FrameLayout) view.findViewById(R.id.background);
        scrollView = (ScrollView) view.findViewById(R.id.media_scroll_summary);
        summaryTextView = (TextView) view.findViewById(R.id.media_summary);
        // A non-zero display type hides the summary, sets max zoom to 1 and skips all background
        // and text styling.
        if(displayType != 0){
            scrollView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.GONE);
            imgMediaView.setMaxZoom(1);
        }
        else {
            // Set background color or image
            if (backgroundLayout != null) {
                // A value starting with "#" is a colour. Anything else is an asset name to load as
                // a drawable.
                if (BACKGROUND.startsWith("#")) {
                    backgroundLayout.setBackground(assetManager.getColorDrawable(BACKGROUND));
                } else {
                    backgroundLayout.setBackground(assetManager.getDrawable(BACKGROUND));
                }
            }
            // Set summary background color or image
            if (scrollView != null) {
                if (BACKGROUND_SUMMARY.startsWith("#")) {
                    scrollView.setBackground(assetManager.getColorDrawable(BACKGROUND_SUMMARY));
                } else {
                    scrollView.setBackground(assetManager.getDrawable(BACKGROUND_SUMMARY));
                }
            }
            // Set summary text color or/and font
            if (summaryTextView != null) {
                // Color.parseColor throws IllegalArgumentException if the configured text colour
                // is not a valid colour string.
                summaryTextView.setTextColor(Color.parseColor(COLOR_TEXT_SUMMARY));
                if (!FONT_TEXT_SUMMARY.equals("")) {
                    summaryTextView.setTypeface(assetManager.getTypeFace(FONT_TEXT_SUMMARY));
                }
            }
        }
    }

    /**
     * Process when the image is clicked
     */
    @Override
    public void onClick(View view) {

        // In a non-zero display type, taps are ignored and the summary stays hidden. Only display
        // type 0 toggles it.
        if(displayType != 0)
            return;
        if(mediaImageListener != null){
            // The listener gets the visibility before this tap toggles it, so true means the UI is
            // about to be hidden.
            mediaImageListener.onViewClicked(isUIVisible);
        }
        if(isUIVisible) {
            scrollView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.GONE);
            isUIVisible = false;
        }
        else {
            // An empty summary stays hidden.
            if(summaryTextView.getText().length() > 0) {
                scrollView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.VISIBLE);
            }
            isUIVisible = true;
        }
    }

    /**
     * Communication with the activity
     *
     * @param activity The activity containing the fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only this activity must implement MediaImageListener. Any other host leaves the listener
        // null, and taps are then not reported.
        if(activity.getClass().getName().equals("fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity")) {
            try {
                mediaImageListener = (MediaImageListener) activity;
            } catch (ClassCastException e) {
                // This is rethrown with a message naming the host activity.
                throw new ClassCastException(activity.toString() + " must implement MediaImageListener");
            }
        }
    }

    /**
     * Execute when the screen orientation changes
     *
     * @param newConfig The new screen configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Either orientation recreates the activity, so the layout and style are rebuilt from
        // scratch.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation ==
                Configuration.ORIENTATION_PORTRAIT){
            getActivity().recreate();
        }
    }

    /**
     * Communication interface with the activity
     */
    public interface MediaImageListener
    {
        /**
         * Receives the UI visibility state from before the tap toggles it.
         */
        void onViewClicked(boolean isUIVisible);
    }
}
