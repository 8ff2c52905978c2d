/*
 * Builds the detail screen for one point of interest within a tour. It resolves which POI to show
 * from the fragment arguments, fills the image or image carousel, title and short text, then shows
 * or hides each action button according to the content the POI carries, and sets up an audio
 * player with a seek bar. initContentViews drives the whole fill and calls initAudio and
 * startAnimation at its end, while initDesign applies per-class style values, including the
 * progress colours and thumb file that initAudio reads. Click handlers either pass a serialized
 * view controller or POI to startActivitySmartGuide or fire a platform intent. The audio player is
 * shared by the toggle, the seek bar, link handling in the HTML text, visibility changes and
 * destruction, which pause, sync or release it.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.fragment.MediaImageFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.utils.assets.glide.SMAFile;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for POI screens; subclasses supply the layout in view. The image and the action
 * buttons are looked up and skipped when absent, so a layout may leave any of them out.
 */
public abstract class POIBaseFragment extends BaseFragment {

    private String TAG = "POIBaseFragment";

    /**
     * Root of the inflated layout; every widget lookup goes through it, so it must be set before
     * initContentViews or initDesign runs.
     */
    protected View view;
    protected LinearLayout backgroundPOI;
    protected ImageView imagePOI;
    protected SMAViewPager pagerImageGalleryPOI;

    protected TextView titlePOI;

    protected TextView shortTextPOI;

    protected SMAWebView shortTextPOIHtml;

    /**
     * The POI bound to a tour index, from which everything shown is derived; when it is still null
     * after reading the arguments, initContentViews only logs an error and fills nothing.
     */
    protected RestrictedTourPOI restrictedTourPOI;

    protected Button btnLongText;
    protected Button btnUrl;
    protected Button btnMap;
    protected ToggleButton btnAudio;
    protected Button btnVideo;
    protected Button btnAdditionalImages;
    protected Button btnRelatedPoi;

    /**
     * Created in initAudio only when the POI has audio and the layout has the sound toggle, so it
     * can be null on screens without audio.
     */
    protected SMAAudioPlayer audioPlayer;
    protected SeekBar seekBar;
    protected TextView timeAudio;
    protected FrameLayout audioLayout;

    /**
     * Holds the main audio first, then the additional audio media in their order; only entry 0 is
     * loaded into the player and reported to analytics.
     */
    protected List<Media> audioList;

    protected ClassStyleDescription classStyleDescription;
    protected ViewControllerDescription viewController;

    protected FeatureCoverFlow coverflowGallery;

    /**
     * Defaults for the seek bar look. initDesign may overwrite them from the class style and
     * initAudio reads them, so an override takes effect only if initDesign has run before
     * initAudio.
     */
    protected String FILE_PROGRESS_THUMB = "scrubber_control.png";
    protected String COLOR_BACKGROUND_PROGRESS = "#555555";
    protected String COLOR_PROGRESS = "#ffffff";
    protected String COLOR_FILTER_PROGRESS_THUMB = "#ffffff";

    /**
     * True when the view controller says the screen was opened from a map; in that case the map
     * button is hidden.
     */
    protected boolean initFromMap = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    protected boolean isVisible = false;
    /**
     * Read from the class style: 0 keeps the single main image, while any positive value switches
     * to the swipeable gallery and is passed on to each image page.
     */
    protected int carouselType = 0;
    /**
     * Incremented once per progress callback of the audio player, not by measuring elapsed time
     * itself.
     */
    protected int timerCountSecondsForStatistics = 0;

    public POIBaseFragment() {
        super();
    }

    /**
     * Resolves the POI, then fills the views in a fixed order: image, carousel, short text, each
     * action button, audio, and last the entrance animation. Each present button is either given
     * its icon, accessibility label and click handler or hidden, so after this call every found
     * button has a definite visibility.
     */
    @Override
    protected void initContentViews() {
        // Bundle pour recevoir les données et remplir la fiche en conséquence
        Bundle savedInstanceState = getArguments();
        // The arguments carry either a ready RestrictedTourPOI or a view controller holding the
        // tour and POI indices; the second form is rebuilt from the app content.
        if (savedInstanceState != null) {
            restrictedTourPOI = (RestrictedTourPOI) savedInstanceState.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
            // viewController is assigned only in this branch, so the later initFromMap read
            // applies only to screens opened through a view controller.
            if (restrictedTourPOI == null) {
                viewController = (ViewControllerDescription) savedInstanceState.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
                int tour_idx = (int) viewController.getDescription(getString(R.string.poi_tour_idx));
                int poi_idx = (int) viewController.getDescription(getString(R.string.poi_poi_idx));
                POI poi = appContent.getPOI(poi_idx);
                restrictedTourPOI = new RestrictedTourPOI(poi, tour_idx);
            }
        }
        // This lookup uses only the full class name, while initDesign tries the simple name first;
        // a style stored under the simple name therefore does not set carouselType here.
        classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
        if (classStyleDescription != null && classStyleDescription.getDescription(getString(R.string.poi_int_carousel_type)) != null)
            this.carouselType = (int) classStyleDescription.getDescription(getString(R.string.poi_int_carousel_type));

        if (restrictedTourPOI != null) {
            imagePOI = (ImageView) view.findViewById(R.id.poi_image);

            if (imagePOI != null) {
                // The main photo is loaded with Glide through the asset-backed SMAFile; tapping it
                // opens the image view and records a media-open event. Without a main photo the
                // image view is hidden.
                if (restrictedTourPOI.mainPhoto() != null) {
                    Glide.with(getActivity()).load(new SMAFile(Utils.getImageNameToLoad(restrictedTourPOI.mainPhoto().filename, 3, assetManager), assetManager)).into(imagePOI);

                    imagePOI.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.get().sendMediaOpen(restrictedTourPOI.mainPhoto().idx + "", "image");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMediaImageViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainPhoto().idx));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        }
                    });
                } else {
                    imagePOI.setVisibility(View.GONE);
                }
            }

            pagerImageGalleryPOI = (SMAViewPager) view.findViewById(R.id.poi_pager);

            // The carousel replaces the single image: the main photo comes first, then each
            // additional media whose category is image, in the order of medias_roles. The switch
            // has only the image case, so additional audio or video never becomes a page.
            if (pagerImageGalleryPOI != null && carouselType > 0) {
                if (imagePOI != null)
                    imagePOI.setVisibility(View.GONE);

                pagerImageGalleryPOI.setVisibility(View.VISIBLE);
                List<Fragment> fragmentList = new ArrayList<>();
                if (restrictedTourPOI.mainPhoto() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getImageViewController(getActivity(), restrictedTourPOI.mainPhoto().idx, carouselType));
                    bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                    Fragment fragment = new MediaImageFragment();
                    fragment.setArguments(bundle);
                    fragmentList.add(fragment);
                }
                for (Media.MediaRole mediaRole : restrictedTourPOI.medias_roles) {
                    if (mediaRole.role == Media.MediaRoleType.MediaRoleAdditional) {
                        switch (mediaRole.media.media_category) {
                            case MediaCategoryImage:
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getImageViewController(getActivity(), mediaRole.media_idx, carouselType));
                                bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                                Fragment fragment = new MediaImageFragment();
                                fragment.setArguments(bundle);
                                fragmentList.add(fragment);
                                break;
                        }
                    }
                }
                // The pager needs the fragment manager before create builds it from the collected
                // page list.
                pagerImageGalleryPOI.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
            }

            titlePOI = (TextView) view.findViewById(R.id.poi_title);

            shortTextPOI = (TextView) view.findViewById(R.id.poi_short_text);

            shortTextPOIHtml = (SMAWebView) view.findViewById(R.id.poi_short_text_html);


            // Both text widgets must exist. A short text starting with '<' is treated as HTML and
            // rendered in the web view; anything else goes into the plain text view and the web
            // view's frame is hidden.
            if (shortTextPOI != null && shortTextPOIHtml != null) {
                if (restrictedTourPOI.short_text.startsWith("<")) {

                    // Wraps the HTML fragment in a full page that links the shared stylesheet by
                    // its absolute asset URL, so HTML short texts get the app styling.
                    final String template = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + assetManager.getAbsoluteUrl("template_html.css") + "\"></head><body>" + restrictedTourPOI.short_text + "</body></html>";

                    shortTextPOIHtml.loadTemplate(template, assetManager, new SMAWebViewListener() {
                        // Receives each link tapped in the HTML short text. Playback is paused and
                        // the toggle resynced first, since the branches below open another screen
                        // or another app.
                        @Override
                        public void onUrlCall(String url) {
                            if (audioPlayer != null) {
                                audioPlayer.pause();
                                toggleSoundButton();
                            }

                            // The branch order decides the outcome. tel links dial, then any link
                            // containing one of the media markers opens externally even if it
                            // starts with http, then poi links, then other http links in the
                            // in-app browser, then mailto. A link matching none of them is
                            // ignored.
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {

                                if (url.contains("youtube") || url.contains("export/player") || url.contains("embed")
                                        || url.contains("dailymotion") || url.contains("vimeo") || url.contains("spotify")
                                        || url.contains("play.google.com")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((url)));
                                    startActivity(i);
                                } else if (url.contains("poi://")) {
                                    try {
                                        int poi_idx = Integer.parseInt(url.split("poi://")[1]);
                                        POI poi = appContent.getPOI(poi_idx);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, 0, poi.idx));
                                        startActivitySmartGuide(BackNavBarActivity.class, bundle);
                                    } catch (NumberFormatException nfe) {
                                        Log.e(TAG, "parse exception : wrong format exception : " + url);
                                    }
                                } else if (url.startsWith("http")) {
                                    String name = "";
                                    boolean isSecure = false;
                                    if (url.startsWith("https://")) {
                                        name = url.replace("https://", "");
                                        isSecure = true;
                                    } else if (url.startsWith("http://")) {
                                        name = url.replace("http://", "");
                                        isSecure = true;
                                    }

                                    if (name.endsWith("/"))
                                        name = name.substring(0, name.length() - 1);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), url, name, isSecure));
                                    startActivitySmartGuide(BackNavBarActivity.class, bundle);
                                } else if (url.startsWith("mailto")) {
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                    // The chooser lets the user pick a mail app for the mailto
                                    // address.
                                    startActivity(Intent.createChooser(intent, "Send Email"));
                                }
                            }
                        }

                        @Override
                        public void onUrlLoadProgress(int pourcent, int total) {

                        }
                    });
                    // Hides the plain content block so only the web view shows the HTML text.
                    if (view.findViewById(R.id.poi_content) != null)
                        view.findViewById(R.id.poi_content).setVisibility(View.GONE);
                } else {
                    // The search pattern is the literal four characters backslash, r, backslash, n
                    // as stored in the content, not real line breaks; each occurrence becomes the
                    // platform line separator.
                    String text = restrictedTourPOI.short_text.replace("\\r\\n", System.getProperty("line.separator"));
                    shortTextPOI.setText(text);
                    view.findViewById(R.id.webview_framelayout).setVisibility(View.GONE);
                }

            }


            btnAdditionalImages = (Button) view.findViewById(R.id.poi_button_additional_media);

            if (btnAdditionalImages != null) {
                // Shown only when the POI has at least one additional media; the click passes the
                // whole POI to the media pager rather than a view controller.
                if (restrictedTourPOI.additionalMediasCount() > 0) {
                    btnAdditionalImages.setBackground(Utils.getIconStateList("player_slideshow.png", "", assetManager));
                    btnAdditionalImages.setVisibility(View.VISIBLE);
                    btnAdditionalImages.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_GALLERY));

                    btnAdditionalImages.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);
                            startActivitySmartGuide(MediaPagerActivity.class, bundle);
                        }
                    });
                } else {
                    btnAdditionalImages.setVisibility(View.GONE);
                }
            }

            btnMap = (Button) view.findViewById(R.id.poi_button_map);

            if (viewController != null && viewController.getDescription("initFromMap") != null)
                initFromMap = (boolean) viewController.getDescription("initFromMap");

            if (btnMap != null) {
                // The map button needs map points on the POI, a screen not opened from a map, and
                // both the POI's tour and that tour's map in the app content; if any of these is
                // missing, the button is hidden. The map is resolved once here and captured as
                // final for the click.
                if (restrictedTourPOI.map_points.size() > 0 && !initFromMap) {
                    if (appContent.getTour(restrictedTourPOI.tour_idx) != null && appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx) != null) {
                        final Map map = appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx);
                        btnMap.setBackground(Utils.getIconStateList("player_map.png", "", assetManager));
                        btnMap.setVisibility(View.VISIBLE);
                        btnMap.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_MAP));

                        btnMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMapViewController(getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            }
                        });
                    } else {
                        btnMap.setVisibility(View.GONE);
                    }
                } else {
                    btnMap.setVisibility(View.GONE);
                }
            }

            btnLongText = (Button) view.findViewById(R.id.poi_button_long_text);

            if (btnLongText != null) {
                // A null or empty long text hides the transcript button; otherwise the click sends
                // the long text as an HTML template together with the title.
                if (restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0) {
                    btnLongText.setBackground(Utils.getIconStateList("player_transcript.png", "", assetManager));
                    btnLongText.setVisibility(View.VISIBLE);
                    btnLongText.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_TRANSCRIPT));
                    btnLongText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, restrictedTourPOI.long_text);
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_TITLE, restrictedTourPOI.title);
                            startActivitySmartGuide(LongTextActivity.class, bundle);
                        }
                    });
                } else {
                    btnLongText.setVisibility(View.GONE);
                }
            }

            btnVideo = (Button) view.findViewById(R.id.poi_button_video);

            if (btnVideo != null) {
                // The video plays in the app's video view, addressed by the main video's file
                // name, and each open records a media event.
                if (restrictedTourPOI.mainVideo() != null) {
                    btnVideo.setBackground(Utils.getIconStateList("player_video.png", "", assetManager));
                    btnVideo.setVisibility(View.VISIBLE);
                    btnVideo.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_VIDEO));


                    btnVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.get().sendMediaOpen(restrictedTourPOI.mainVideo().idx + "", "video");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        }
                    });
                } else {
                    btnVideo.setVisibility(View.GONE);
                }
            }

            btnUrl = (Button) view.findViewById(R.id.poi_button_url);

            if (btnUrl != null) {
                if (restrictedTourPOI.button_url != null && restrictedTourPOI.button_url.length() > 0) {
                    btnUrl.setBackground(Utils.getIconStateList("player_generic.png", "", assetManager));
                    btnUrl.setVisibility(View.VISIBLE);
                    btnUrl.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_ADDITIONAL_URL));

                    btnUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.get().sendUrlOpen(restrictedTourPOI.button_url);
                            // Links containing one of these markers open in an external app; any
                            // other link opens in the in-app browser, titled with the POI title
                            // and flagged secure. This marker list differs from the one used for
                            // links inside the HTML text.
                            if (restrictedTourPOI.button_url.contains("youtube") || restrictedTourPOI.button_url.contains("medias") || restrictedTourPOI.button_url.contains("export/player")
                                    || restrictedTourPOI.button_url.contains("dailymotion") || restrictedTourPOI.button_url.contains("vimeo") || restrictedTourPOI.button_url.contains("spotify")
                                    || restrictedTourPOI.button_url.contains("play.google.com")) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((restrictedTourPOI.button_url)));
                                startActivity(i);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), restrictedTourPOI.button_url, restrictedTourPOI.title, true));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    btnUrl.setVisibility(View.GONE);
                }
            }

            btnRelatedPoi = (Button) view.findViewById(R.id.poi_button_related_poi);

            if (btnRelatedPoi != null) {
                // The related POIs button needs a non-null, non-empty index list.
                if (restrictedTourPOI.related_pois_idx != null && restrictedTourPOI.related_pois_idx.size() > 0) {
                    btnRelatedPoi.setBackground(Utils.getIconStateList("player_more.png", "", assetManager));
                    btnRelatedPoi.setVisibility(View.VISIBLE);
                    btnRelatedPoi.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_SONS));

                    btnRelatedPoi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With a single related POI, the click opens it directly. Its tour
                            // comes from the tour of its own map when it has one, otherwise it
                            // inherits this screen's tour. With several, a list screen of them is
                            // opened under this POI's title.
                            if (restrictedTourPOI.related_pois_idx.size() <= 1) {
                                POI poi = appContent.getPOI(restrictedTourPOI.related_pois_idx.get(0));
                                RestrictedTourPOI restrictedRelatedPOI;
                                if (poi.getMapIdx() != null) {
                                    Tour tour = appContent.getMap(poi.getMapIdx()).getTour(appContent);
                                    restrictedRelatedPOI = new RestrictedTourPOI(poi, tour.idx);
                                } else {
                                    restrictedRelatedPOI = new RestrictedTourPOI(poi, restrictedTourPOI.tour_idx);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedRelatedPOI.title, restrictedRelatedPOI.player_type, restrictedRelatedPOI.tour_idx, restrictedRelatedPOI.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getListRelatedPOIViewController(getActivity(), restrictedTourPOI.tour_idx, restrictedTourPOI.title, restrictedTourPOI.related_pois_idx, 1));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    btnRelatedPoi.setVisibility(View.GONE);
                }
            }

            // Initialisation du son
            initAudio();
            // Runs after the button and audio setup because it reads the final visibility to
            // choose which buttons pop in.
            startAnimation();
        } else {
            Log.e(TAG, "Error initContentViews : restrictedTourPOI is null");
        }
    }


    /**
     * Pops in each visible action button in the fixed order map, gallery, transcript, video,
     * related, link, each one later than the previous. With an animation_base_time of 300, integer
     * math gives each button a duration of 200 and start delays of 250, 350, 450 and so on, since
     * each step adds a third of the base to a half-base offset.
     */
    protected void startAnimation() {
        List<Button> imageButtons = new ArrayList<>();
        if (btnMap != null && btnMap.getVisibility() == View.VISIBLE)
            imageButtons.add(btnMap);

        if (btnAdditionalImages != null && btnAdditionalImages.getVisibility() == View.VISIBLE)
            imageButtons.add(btnAdditionalImages);

        if (btnLongText != null && btnLongText.getVisibility() == View.VISIBLE)
            imageButtons.add(btnLongText);

        if (btnVideo != null && btnVideo.getVisibility() == View.VISIBLE)
            imageButtons.add(btnVideo);

        if (btnRelatedPoi != null && btnRelatedPoi.getVisibility() == View.VISIBLE)
            imageButtons.add(btnRelatedPoi);

        if (btnUrl != null && btnUrl.getVisibility() == View.VISIBLE)
            imageButtons.add(btnUrl);

        int animationDelay = getResources().getInteger(R.integer.animation_base_time);
        int delayRatio = 1;
        for (Button button : imageButtons) {
            // The scale starts at zero so a button stays invisible until its delayed start; the
            // overshoot interpolator makes it grow slightly past full size before settling.
            button.setScaleX(0);
            button.setScaleY(0);

            button.animate()
                    .setDuration(animationDelay * 2 / 3)
                    .setStartDelay(animationDelay / 2 + animationDelay * delayRatio / 3)
                    .setInterpolator(new OvershootInterpolator())
                    .scaleX(1)
                    .scaleY(1)
                    .start();
            delayRatio++;
        }
    }

    /**
     * Collects the POI's audio. If there is any, it shows the audio block, creates the player for
     * the first track when the toggle exists, and styles the seek bar and remaining-time label;
     * with no audio the block is hidden.
     */
    protected void initAudio() {
        // Audio list initialisation
        audioList = new ArrayList<>();
        if (restrictedTourPOI.mainAudio() != null)
            audioList.add(restrictedTourPOI.mainAudio());

        for (Media media : restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio)) {
            audioList.add(media);
            Log.e(TAG, "filename : " + media.filename);
        }

        if (audioList.size() > 0) {
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.VISIBLE);
            // L'image du bouton sera changée en fonction du son
            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);

            if (btnAudio != null && audioList.size() > 0) {

                // All three texts are cleared so the toggle shows only its background, which
                // initDesign sets to a play or pause image by checked state.
                btnAudio.setTextOn("");
                btnAudio.setTextOff("");
                btnAudio.setText("");

                // The player is built for the first track only; its listener updates the seek bar
                // and the remaining time on each progress report.
                audioPlayer = assetManager.getAudioPlayer(audioList.get(0).filename, getActivity(), new SMAAudioPlayerListener() {
                    @Override
                    public void onSongProgress(int timeSong, int duration) {
                        // Looks the widgets up only while the fields are still null; the bar's max
                        // is reset only when the reported duration changes.
                        if (seekBar == null)
                            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);

                        if (seekBar != null && seekBar.getMax() != duration) {
                            seekBar.setMax(duration);
                        }
                        seekBar.setProgress(timeSong);
                        if (timeAudio == null)
                            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
                        if (timeAudio != null) {
                            // Remaining time is duration minus position; for example, a duration
                            // of 90000 at position 30000 formats 60000.
                            int temps = duration - timeSong;
                            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(temps));
                        }

                        timerCountSecondsForStatistics++;
                    }

                    @Override
                    public void onSongFinish(int timeSong) {

                    }
                });

                btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PLAY));

                btnAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            audioPlayer.start();
                            btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PAUSE));
                            // Sets the toggle to what the player reports. setChecked notifies the
                            // listener only when the state actually changes, so this does not loop
                            // back here when the two already agree.
                            toggleSoundButton();
                            // Analytics reports the index of the audio played, the first of the
                            // list, when playback starts.
                            AnalyticsUtils.get().sendMediaOpen(audioList.get(0).idx + "", "audio");
                        } else {
                            audioPlayer.pause();
                            btnAudio.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_PLAY));
                            toggleSoundButton();
                        }
                    }
                });
            }
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
            seekBar.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_POI_AUDIO_BAR));

            // Uses the progress colours held at this moment, so values from initDesign apply only
            // if it ran earlier.
            seekBar.setProgressDrawable(assetManager.getLayerDrawable().backgroundProgressColor(COLOR_BACKGROUND_PROGRESS).progressColor(COLOR_PROGRESS).getLayer());
            seekBar.setVisibility(View.VISIBLE);

            SMADrawable thumb;
            double dp = Utils.getDp(getActivity());
            // Chooses the thumb density from the screen density: up to 1.5 gives 1, up to 2.5
            // gives 3, and anything above gives 5; a density of 2.0 therefore uses 3.
            if (dp <= 1.5) {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).density(1);
            } else if (dp <= 2.5) {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).density(3);
            } else {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).density(5);
            }


            seekBar.setThumb(thumb);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the finger is lifted, so dragging does not seek on every
                    // progress step. A layout without the sound toggle has no player.
                    if (audioPlayer != null)
                        audioPlayer.seekTo(seekBar.getProgress());
                }
            });
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            // Before any playback, the label shows the full track length as the time remaining.
            if (audioPlayer != null)
                timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));
        } else {
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the toggle to the player's playing state; it returns at once when the layout has no
     * toggle.
     */
    protected void toggleSoundButton() {
        if (btnAudio == null)
            return;
        if (audioPlayer.isPlaying())
            btnAudio.setChecked(true);
        else
            btnAudio.setChecked(false);
    }


    /**
     * Applies the class style to the image, the texts, the backgrounds, the progress colours and
     * the audio toggle; without a style it only logs, and the layout's own design stays. It finds
     * each widget itself instead of relying on fields set by initContentViews.
     */
    @Override
    protected void initDesign(String cls) {
        // The style is looked up by simple class name first, falling back to the full name.
        classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getSimpleName());
        if (classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());

        if (classStyleDescription != null) {
            imagePOI = (ImageView) view.findViewById(R.id.poi_image);
            if (imagePOI != null && classStyleDescription.getDescription(resourceString(R.string.poi_int_image_scale_type)) != null) {
                // Style values 0 and 3 both crop to fill, 1 fits centred, and 2 fits aligned to
                // the start; any other value keeps the layout's scale type.
                switch ((int) (classStyleDescription.getDescription(resourceString(R.string.poi_int_image_scale_type)))) {
                    case 0:
                        imagePOI.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case 1:
                        imagePOI.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case 2:
                        imagePOI.setScaleType(ImageView.ScaleType.FIT_START);
                        break;
                    case 3:
                        imagePOI.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            }

            titlePOI = (TextView) view.findViewById(R.id.poi_title);
            if (titlePOI != null) {

                // An empty font name is treated like an absent one and keeps the default typeface.
                if (classStyleDescription.getDescription(resourceString(R.string.poi_font_title)) != null && !classStyleDescription.getDescription(resourceString(R.string.poi_font_title)).equals(""))
                    titlePOI.setTypeface(assetManager.getTypeFace((String) classStyleDescription.getDescription(resourceString(R.string.poi_font_title))));

                // Colour values are strings that must be in a format Color.parseColor accepts.
                if (classStyleDescription.getDescription(resourceString(R.string.poi_color_title)) != null)
                    titlePOI.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_title))));
            }

            shortTextPOI = (TextView) view.findViewById(R.id.poi_short_text);
            if (shortTextPOI != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text)) != null && !classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text)).equals(""))
                    shortTextPOI.setTypeface(assetManager.getTypeFace((String) classStyleDescription.getDescription(resourceString(R.string.poi_font_short_text))));

                if (classStyleDescription.getDescription(resourceString(R.string.poi_color_short_text)) != null)
                    shortTextPOI.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_short_text))));

                if (classStyleDescription.getDescription(resourceString(R.string.poi_size_short_text)) != null)
                    shortTextPOI.setTextSize((int) classStyleDescription.getDescription(resourceString(R.string.poi_size_short_text)));
            }

            backgroundPOI = (LinearLayout) view.findViewById(R.id.poi_background);
            // A background value starting with '#' is a colour; any other value is a drawable file
            // name.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_bkg)) != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.poi_bkg)).toString().startsWith("#")) {
                    backgroundPOI.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_bkg))));
                } else {
                    backgroundPOI.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_bkg))));
                }
            }

            // These four only update fields; the seek bar itself is styled from them later, in
            // initAudio.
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
            if (timeAudio != null && classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining)) != null) {
                timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining))));
            }
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            if (audioLayout != null && classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {

                if (classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)).toString().startsWith("#")) {
                    audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                } else {
                    audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
                }
            }

            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);

            // Checked shows the pause image and unchecked the play image, matching the toggle's
            // meaning of playing.
            if (btnAudio != null)
                btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        } else {
            Log.e(TAG, "classStyleDescription is null : display default design");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and frees the player, so audio does not continue after the fragment is
        // destroyed.
        if (audioPlayer != null)
            audioPlayer.release();
    }

    /**
     * Called when a pager shows or hides this page; leaving the page pauses any playing audio.
     * Unchecking the toggle also fires its listener, which pauses again and switches the
     * accessibility label back to play.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (!isVisibleToUser && audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            btnAudio.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not just the first; concatenating with an empty string turns a
        // null title into the text "null".
        AnalyticsUtils.get().sendOpenPOIEvent(restrictedTourPOI.title + "");
    }

}
