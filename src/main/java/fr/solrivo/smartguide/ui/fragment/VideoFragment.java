/*
 * Plays one video whose source is described by a ViewControllerDescription passed in the fragment
 * arguments. onCreateView calls initDesign first, so entries from the class style description
 * replace the default colors and subtitle icon before initContentViews hands them to the
 * SMAVideoView. initContentViews reads the URL and an optional forced width and height, strips the
 * android_asset prefix to get an asset path, and creates the video from an asset file descriptor
 * without autoplay. When no URL is given, the video view is found but never styled or created.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.video.SMAVideoView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;

public class VideoFragment extends BaseFragment {

    private String TAG = "VideoFragment";

    protected View view;

    protected SMAVideoView videoView;
    protected ClassStyleDescription classStyleDescription;
    protected ViewControllerDescription viewController;
    protected Bundle bundle;

    // Options de la video
    protected String url = null;
    /**
     * Zero means not forced; the forced size is used only when both values are above zero,
     * otherwise the view is created without a size.
     */
    protected int forcedWidth = 0, forcedHeight = 0;

    // Design
    protected String BACKGROUND_VIDEO = "#000000";
    /**
     * Default colors and icon name; initDesign may replace them before initContentViews applies
     * them.
     */
    protected String BACKGROUND_PLAYER = "#555555";
    protected String COLOR_PROGRESS_BAR_FINISHED = "#ffffff";
    protected String COLOR_PROGRESS_BAR_UNFINISHED = "#cccccc";
    protected String COLOR_PROGRESS_THUMB = "#ffffff";
    protected String COLOR_PROGRESS_TIME = "#ffffff";
    protected String COLOR_BUTTON_PLAY = "#ffffff";
    protected String SUBTITLES_ICON_FILENAME = "subtitles.png";

    //----------------------------------------------------------------------------------------------
    //------------------------------------- Lifecycle ----------------------------------------------
    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_video, container, false);

        // Must run before initContentViews, because initContentViews reads these fields when it
        // styles the player.
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        return view;
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------------------ Methods -------------------------------------------
    //----------------------------------------------------------------------------------------------

    @Override
    protected void initContentViews() {

        // The arguments may be missing, in which case viewController stays null and no video is
        // created.
        bundle = getArguments();
        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // Get URL
        if (viewController != null && viewController.getDescription(getString(R.string.webview_url)) != null) {
            // Only set when the key is present; the stored value has to be a String or the cast
            // fails.
            url = (String) viewController.getDescription(getString(R.string.webview_url));
        }

        videoView = (SMAVideoView) view.findViewById(R.id.videoView);

        if (url != null) {

            // Remove file:///android_asset/ to access the file from the assets directory
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
            }

            // Design
            videoView.setVideoBackgroundColor(BACKGROUND_VIDEO)
                    .setPlayerBackgroundColor(BACKGROUND_PLAYER)
                    .setThumbColor(COLOR_PROGRESS_THUMB)
                    .setProgressFinishedColor(COLOR_PROGRESS_BAR_FINISHED)
                    .setProgressUnfinishedColor(COLOR_PROGRESS_BAR_UNFINISHED)
                    .setTimeColor(COLOR_PROGRESS_TIME)
                    .setPlayPauseBtnColor(COLOR_BUTTON_PLAY)
                    .setLocale(appSession.appDescription.locale)
                    .setSubtitlesIcon(SUBTITLES_ICON_FILENAME)
                    .autoPlay(false);

            Log.e(TAG, "url : " + url);

            // The description value is cast to int, so it has to be stored as an Integer.
            if (viewController.getDescription(getString(R.string.video_width)) != null)
                forcedWidth = (int) viewController.getDescription(getString(R.string.video_width));

            if (viewController.getDescription(getString(R.string.video_height)) != null)
                forcedHeight = (int) viewController.getDescription(getString(R.string.video_height));

            // Get Video
            if (forcedWidth > 0 && forcedHeight > 0)
                videoView.create(assetManager.getAssetFileDescriptor(url), forcedWidth, forcedHeight);
            else
                videoView.create(assetManager.getAssetFileDescriptor(url));
        }
    }

    @Override
    protected void initDesign(String cssClass) {
        // Looks up styles by the simple class name first, for example "VideoFragment", then falls
        // back to the full name from getName().
        classStyleDescription = appStructure.getClassStyleDescription(cssClass);
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        // Each key replaces its default only when present; BACKGROUND_VIDEO has no key here and
        // always keeps its default.
        if (classStyleDescription != null) {

            // Player background color
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_background_player)) != null)
                BACKGROUND_PLAYER = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_background_player));

            // Progress bar
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_progress_bar_finished)) != null)
                COLOR_PROGRESS_BAR_FINISHED = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_progress_bar_finished));
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_progress_bar_unfinished)) != null)
                COLOR_PROGRESS_BAR_UNFINISHED = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_progress_bar_unfinished));
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_progress_thumb)) != null)
                COLOR_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_progress_thumb));
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_progress_time)) != null)
                COLOR_PROGRESS_TIME = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_progress_time));

            // Play button color
            if (classStyleDescription.getDescription(resourceString(R.string.video_color_button_player)) != null)
                COLOR_BUTTON_PLAY = (String) classStyleDescription.getDescription(resourceString(R.string.video_color_button_player));

            // Subtitles icon
            if (classStyleDescription.getDescription(resourceString(R.string.video_subtitles_icon_filename)) != null)
                SUBTITLES_ICON_FILENAME = (String) classStyleDescription.getDescription(resourceString(R.string.video_subtitles_icon_filename));
        }
    }
}
