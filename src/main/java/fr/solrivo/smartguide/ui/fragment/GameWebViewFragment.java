/*
 * Shows a web page from the app's assets in an SMAWebView, with a donut progress indicator while
 * it loads and an optional audio bar below it. On creation, the arguments bundle yields a view
 * controller description. Its entries give the page URL and a flag that decides whether followed
 * links open a new GameWebViewActivity or load in place. Style descriptions from appStructure then
 * color the donut and the audio bar. The web view reports load progress and each link the page
 * calls back to this fragment, which sends selfie, exit and audio links to their own handling and
 * any other link to navigation. An audio link builds one player at a time and wires the toggle
 * button, seek bar and remaining-time text to it, while pause, destroy and visibility callbacks
 * pause, release or resume it.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.animation.ObjectAnimator;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

/**
 * Receives load progress and link callbacks from its own web view, since it passes itself as the
 * listener to loadPath.
 */
public class GameWebViewFragment extends BaseFragment implements SMAWebViewListener {

    // Content view
    protected View view;
    // Structure
    protected Bundle bundle;
    protected String url;
    protected ViewControllerDescription viewController;
    protected ClassStyleDescription classStyleDescription;
    /**
     * When true, links followed from the page open in a new GameWebViewActivity instead of the
     * same web view, and audio waits for the button instead of starting when its player is built.
     */
    protected boolean loadNewActivityUrl = false;
    // WebView
    protected SMAWebView webView;
    protected DonutProgress progressView;

    /* AUDIO */
    protected FrameLayout audioLayout;
    protected ToggleButton btnAudio;
    protected SeekBar seekBar;
    protected TextView timeAudio;
    protected SMAAudioPlayer audioPlayer;

    /* CONFIG */
    protected LinearLayout backgroundView;
    /**
     * Defaults for the audio seek bar. initAudioDesign may replace each one from the style
     * description before initAudio uses it, and a replaced value stays for later audio links on
     * this fragment.
     */
    private String FILE_PROGRESS_THUMB = "scrubber_control.png";
    private String COLOR_BACKGROUND_PROGRESS = "#555555";
    private String COLOR_PROGRESS = "#ffffff";
    private String COLOR_FILTER_PROGRESS_THUMB = "#ffffff";

    public GameWebViewFragment() {
    }

    public static GameWebViewFragment newInstance() {
        return new GameWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_game_web_view, container, false);
        // Styling runs before content setup, so initDesign looks up the donut view on its own
        // because progressView is not assigned yet on this first pass.
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        /* INTENT / BUNDLE */
        bundle = getArguments();
        // Without arguments or without a view controller, url stays null and no page is loaded,
        // though the views are still set up.
        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        if (viewController != null) {
            if (viewController.getDescription(resourceString(R.string.webview_url)) != null) {
                url = (String)viewController.getDescription(resourceString(R.string.webview_url));
            }
            // The flag is read from the entry under the webiew_load_in_fragment key and must be a
            // Boolean, because the cast unboxes it.
            if (viewController.getDescription(resourceString(R.string.webiew_load_in_fragment)) != null) {
                loadNewActivityUrl = (boolean)viewController.getDescription(resourceString(R.string.webiew_load_in_fragment));
            }
        }
        /* WEBVIEW */
        webView = (SMAWebView)view.findViewById(R.id.web_view);
        if (url != null) {
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
            }
            webView.loadPath(url, assetManager, this);
        }
        /* PROGRESS */
        progressView = (DonutProgress)view.findViewById(R.id.donut_progress);
        // The donut stays hidden at zero until the first onUrlLoadProgress call makes it visible.
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void initDesign(String className) {
        // The style is looked up by simple class name first, then by fully qualified name; if
        // neither exists, the views keep their layout defaults.
        classStyleDescription = appStructure.getClassStyleDescription(className);
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }
        if (classStyleDescription != null) {
            // Check description / apply properties
            progressView = (DonutProgress)view.findViewById(R.id.donut_progress);
            if (classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish)) != null) {
                progressView.setFinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish)) != null) {
                progressView.setUnfinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish))));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_text)) != null) {
                progressView.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_text))));
            }
            // Audio background
            audioLayout = (FrameLayout)view.findViewById(R.id.background_audio);
            // A background value beginning with "#" is taken as a color and any other value as the
            // name of an image asset, so "#000000" gives a color drawable and "bg.png" an image.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)).toString().startsWith("#")) {
                    audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                } else {
                    audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                }
            }
        }
    }

    /**
     * Expects a path containing "android_asset/", as built by onUrlCall; an empty string, or one
     * containing "undefined", hides the audio bar instead.
     */
    protected void initAudio(String urlString) {
        // Design runs first so the colors and thumb file it may override are in place before the
        // seek bar and thumb are built below.
        initAudioDesign(this.getClass().getName());
        if (!(urlString.equals("") || urlString.contains("undefined"))) {
            // Keeps only the part after the first "android_asset/", so
            // "android_asset/game/sounds/a.mp3" becomes "game/sounds/a.mp3" for the asset manager.
            urlString = urlString.split("android_asset/")[1];
            audioLayout = (FrameLayout)view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.VISIBLE);
            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            if (btnAudio != null) {
                btnAudio.setTextOn("");
                btnAudio.setTextOff("");
                btnAudio.setText("");
                // Checked shows the pause image and unchecked shows the play image;
                // toggleSoundButton keeps the checked state equal to isPlaying, so the button
                // offers the opposite action.
                btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable()
                                .checked("btn_pause.png")
                                .inverse("btn_play.png")
                );

                // Listen
                if (audioPlayer != null) {
                    // A later audio link replaces the player, so the earlier one is released first
                    // and only one player is held at a time.
                    audioPlayer.release();
                }
                audioPlayer = assetManager.getAudioPlayer(urlString, getActivity(), new SMAAudioPlayerListener() {
                    // Called as playback advances. The seek bar and time text are found lazily if
                    // not yet assigned, and the maximum is reset only when the duration differs.
                    // The text shows duration minus elapsed, so a duration of 90000 and an elapsed
                    // time of 30000 pass 60000 to the formatter.
                    @Override
                    public void onSongProgress(int timeElapsed, int duration) {
                        // Seek bar
                        if (seekBar == null) {
                            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
                        }
                        if (seekBar != null) {
                            // Add total time to seekbar
                            if (seekBar.getMax() != duration) {
                                seekBar.setMax(duration);
                            }
                        }
                        // Set progress
                        seekBar.setProgress(timeElapsed);
                        // Time audio
                        if (timeAudio == null) {
                            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
                        }
                        if (timeAudio != null) {
                            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(duration - timeElapsed));
                        }
                    }

                    @Override
                    public void onSongFinish(int maxTimeMilli) {
                    }
                });
                // The player state changes before the button is synced, so the toggle shows the
                // new state rather than the old one.
                btnAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playPauseAudio();
                        toggleSoundButton();
                    }
                });
            }
            // Set progress design
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
            // Built with the colors set by initAudioDesign, or with the field defaults when the
            // style gave none.
            seekBar.setProgressDrawable(assetManager.getLayerDrawable()
                            .backgroundProgressColor(COLOR_BACKGROUND_PROGRESS)
                            .progressColor(COLOR_PROGRESS)
                            .getLayer()
            );
            SMADrawable thumb;
            // The screen value picks the thumb density: below 2 uses 1, exactly 2 uses 3, and
            // anything above 2 uses 5, so 1.5 gives 1 and 3.0 gives 5.
            float density = Utils.getDp(getActivity());
            if (density < 2) {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(1);
            } else if (density == 2){
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(3);
            } else {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(5);
            }
            seekBar.setThumb(thumb);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Seeks only when the user lets go of the thumb, so dragging does not seek at
                // every intermediate position.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    audioPlayer.seekTo(seekBar.getProgress());
                }
            });
            // Display when audio is set
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            // Before playback starts, the remaining time shown is the full length of the track.
            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));
            // Start audio / fragment not changing
            if (!loadNewActivityUrl) {
                playAudio();
                toggleSoundButton();
            }

        } else {
            // Hidden when the link did not point to a playable file.
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies any configured colors and thumb file into the fields that initAudio reads, and styles
     * the time text, background and button. Keys missing from the description leave the previous
     * values in place. Only the fully qualified class name is used for the lookup.
     */
    protected void initAudioDesign(String className) {
        classStyleDescription = appStructure.getClassStyleDescription(className);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar)) != null) {
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background)) != null) {
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb)) != null) {
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb));
            }
            if (classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb)) != null) {
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb));
            }
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            if (timeAudio != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining)) != null) {
                    timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining))));
                }
            }
            // Background
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            if (audioLayout != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {
                    if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)).toString().startsWith("#")) {
                        audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                    } else {
                        audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                    }
                }
            }
            // Button
            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable()
                            .checked("btn_pause.png")
                            .inverse("btn_play.png")
            );
        }

    }

    /**
     * Switches between playing and paused; returns at once when no audio link has been opened yet.
     */
    protected void playPauseAudio() {
        if (audioPlayer == null) {
            return;
        }

        if (!audioPlayer.isPlaying()) {
            audioPlayer.start();
        } else {
            audioPlayer.pause();
        }
    }

    /**
     * Starts only when not already playing, and returns at once when no player exists yet.
     */
    protected void playAudio() {
        if (audioPlayer == null) {
            return;
        }

        if (!audioPlayer.isPlaying()) {
            audioPlayer.start();
        }
    }

    /**
     * The pause counterpart of playAudio, with the same null and state checks.
     */
    protected void pauseAudio() {
        if (audioPlayer == null) {
            return;
        }

        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /**
     * Syncs the toggle to the player state; with no player, the button keeps whatever state it
     * already has.
     */
    protected void toggleSoundButton() {
        if (btnAudio == null) {
            return;
        }

        if (audioPlayer != null) {
            // Check player state
            if (audioPlayer.isPlaying()) {
                btnAudio.setChecked(true);
            } else {
                btnAudio.setChecked(false);
            }
        }
    }

    /**
     * Shows the donut before the attachment check, then animates it from its current value to
     * currentProgress.
     */
    @Override
    public void onUrlLoadProgress(int currentProgress, int maxProgress) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Check if attached to activity
        if (isDetached() || getActivity() == null) {
            return;
        }
        ObjectAnimator anim = ObjectAnimator.ofInt(progressView, "progress", currentProgress);
        // Half the base animation time from resources, using integer division, so a base of 401
        // gives 200 milliseconds.
        int animLength = (getResources().getInteger(R.integer.animation_base_time) / 2);
        anim.setDuration(animLength);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * Checks run in a fixed order: selfie links, then exit actions, then audio links. A URL
     * matching none of them, or an audio link while the page has no current URL, reaches the
     * navigation at the end.
     */
    @Override
    public void onUrlCall(String url) {
        String currentUrl = webView.getUrl();
        if (url != null && url.startsWith("selfie:")) {
            /* Check selfie */
            Bundle selfieBundle = new Bundle();
            // The selfie screen gets a view controller titled with this page's title and opens in
            // a BackNavBarActivity.
            selfieBundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getSelfieViewController(getActivity(), viewController.getTitle(getActivity())));
            // Open
            startActivitySmartGuide(BackNavBarActivity.class, selfieBundle);
            return;
        }
        // Any "action:" URL ending in "exit" closes the hosting activity.
        if (url != null && url.startsWith("action:") && url.endsWith("exit")) {
            // Exit
            getActivity().finish();
            return;
        }
        if (url != null && url.startsWith("audio:") && url.endsWith(".player")) {
            if (currentUrl != null && currentUrl.length() > 0) {
                // An audio link such as "audio:sounds/a.mp3.player" loses its prefix and suffix,
                // giving "sounds/a.mp3", which is then resolved against the current page's
                // directory.
                url = url.replace("audio:", "").replace(".player", "");
                // Build url
                url = currentUrl.substring(0, currentUrl.lastIndexOf("/") + 1) + url;
                // The storage, asset, obb and extension prefixes known to the asset manager, and
                // the file scheme, are stripped to leave a relative path. "android_asset/" is then
                // put in front so initAudio can split on it.
                Uri uri = Uri.parse(url);
                // Get asset url
                url = "android_asset/" + uri
                        .toString()
                        .replace(assetManager.getExternalPrivateStorageSuffix(), "")
                        .replace(assetManager.getExternalPublicStorageSuffix(), "")
                        .replace(assetManager.getAssetsSuffix(), "")
                        .replace(assetManager.getObbSuffix(), "")
                        .replace(assetManager.getExtensionDirectory(), "")
                        .replace("file://", "");
                // Only .m4a and .mp3 targets build a player; any other target passes an empty
                // string, which hides the audio bar. Either way, audio links stop here and never
                // reach navigation.
                if (uri.toString().endsWith(".m4a") || uri.toString().endsWith(".mp3")) {
                    initAudio(url);
                    return;
                } else {
                    initAudio("");
                    return;
                }
            }
        }
        // OTHER
        // Check if opening in same webview or open in new webview
        if (loadNewActivityUrl) {
            /* Open in GameWebViewActivity */
            Bundle webViewBundle = new Bundle();
            // The new activity gets the same URL with its own flag set to false, so links inside
            // it load in its web view rather than opening yet another activity.
            webViewBundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                    StructureManager.getGameWebViewController(
                            getActivity(),
                            url,
                            (String)viewController.getDescription(resourceString(R.string.default_title)),
                            false
                    )
            );
            // Open
            startActivitySmartGuide(GameWebViewActivity.class, webViewBundle);
        } else {
            // Same webview
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused when the fragment leaves the foreground, and the button is synced;
        // nothing in this method resumes it.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            toggleSoundButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last audio link's player is released with the fragment.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pagers call this when the page becomes current or leaves. It can arrive before any
        // player or button exists, which the null checks in playAudio, pauseAudio and
        // toggleSoundButton cover.
        if (isVisibleToUser) {
            // Fragment visible
            playAudio();
            toggleSoundButton();
        } else {
            // Fragment hidden
            pauseAudio();
            toggleSoundButton();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
