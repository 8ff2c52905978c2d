/*
 * Shows a block of HTML passed in the intent extras, with an optional title, inside a styled web
 * view behind a cross nav bar. onCreate runs initDesign first, which builds the nav bars and
 * applies the style description's background and colour values. initContentViews runs next: it
 * wraps the HTML with the stylesheet, loads it, and routes each link tap by its scheme or content
 * to a dialer, a mail chooser, an external viewer or a new BackNavBarActivity. Touches on the web
 * view go through a gesture detector, and a confirmed single tap acts as a back press unless
 * isClickable is set.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

public class LongTextActivity extends BaseActivity implements View.OnTouchListener {

    protected FrameLayout animateLayout;

    protected Bundle bundle;
    private boolean closeAnimationProcessing = false;

    protected String templateHTML, title;

    protected ClassStyleDescription classStyleDescription;

    protected String TEXT_COLOR = "#FFFFFF";
    protected String LINK_COLOR = "#4f6e85";
    protected String LINK_COLOR_VISITED = "#dbdbdb";

    protected SMAWebView webView;

    protected GestureDetector gestureDetector;
    /**
     * Cleared in onResume. While it is false, a confirmed single tap closes the screen.
     */
    private boolean isClickable = false;

    private String TAG = "LongTextActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_text);

        initDesign(getClass().getSimpleName()); // By default try to use the simple name of the activity for the classStyleDescription.json file.

        initContentViews();
    }

    protected void initContentViews() {
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Both values are optional. Without the template, no web view content or touch
            // handling is set up; without the title, the title view is left alone.
            templateHTML = bundle.getString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
            title = bundle.getString(InitConfig.INTENT_EXTRA_TITLE);
        }

        if (templateHTML != null) {
            webView = (SMAWebView) findViewById(R.id.long_text_web_view);
            // The template is wrapped in a page that links template_html.css through the asset
            // manager, and it is placed inside a div with id long_text_activity.
            if (webView != null) {
                // Add CSS
                templateHTML = "<html><head>" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + assetManager.getAbsoluteUrl("template_html.css") + "\">" +
                        "</head></style>" +
                        "</head><body><div id=\"long_text_activity\">" +
                        templateHTML +
                        "</div></body></html>";


                webView.loadTemplate(templateHTML, assetManager, new SMAWebViewListener() {
                    @Override
                    public void onUrlCall(String url) {

                        // Video hosts are checked first, so an http link to one of them opens in
                        // an external viewer rather than in BackNavBarActivity below.
                        if (url.contains("youtube") || url.contains("embed") || url.contains("dailymotion")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (url.startsWith("tel:")) {
                            // A tel: link only opens the dialer with the number filled in;
                            // ACTION_DIAL places no call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else if (url.contains("poi://")) {
                            try {
                                int idx = Integer.parseInt(url.split("poi://")[1]);
                                POI poi = appContent.getPOI(idx);

                                Bundle bundle = new Bundle();
                                // The POI's title, player type and index build a view controller,
                                // and BackNavBarActivity picks its first fragment from that
                                // controller's action.
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                        StructureManager.getPOIViewController(getActivity(), poi.title,
                                                poi.player_type, 0, poi.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "parse exception : wrong format exception : " + url);
                            }
                        } else if (url.startsWith("http")) {
                            // Trailing slash is not included in the title of your link.
                            String title = "";
                            boolean secure = false;
                            if (url.startsWith("https://")) { // remove https protocol
                                title = url.replace("https://", "");
                                secure = true;
                            } else if (url.startsWith("http://")) {
                                title = url.replace("http://", "");
                                secure = true;
                            }
                            if (title.endsWith("/")) { // remove trailing slash
                                title = title.substring(0, title.length() - 1);
                            }

                            Bundle bundle = new Bundle();

                            // The link is shown inside BackNavBarActivity through the controller
                            // built by StructureManager.getWebViewController, not in an external
                            // browser.
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                    StructureManager.getWebViewController(getBaseContext(), url, title, secure));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        } else if (url.startsWith("mailto")) {
                            // mailto links open a chooser of apps that handle ACTION_SENDTO. URLs
                            // that match no branch are ignored.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Send Email"));
                        }
                    }

                    @Override
                    public void onUrlLoadProgress(int progress, int max) {

                    }
                });

                gestureDetector = new GestureDetector(this, new LongTextGestureDetector());
                webView.setOnTouchListener(this);
            }
        }

        if (title != null) {
            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            if (switchTitleView != null)
                switchTitleView.initData(title, assetManager);
        }
    }

    protected void initDesign(String nameActivity) {
        // Handle UI
        initCrossNavBar();

        initDesignNavBar();

        // nameActivity selects the styles values; the full class name is the fallback
        if (getIntent().getExtras() != null) {
            // Styles are looked up only when the intent has extras: first by the given name, then
            // by the full class name. Otherwise no style is applied and the default colours stay.
            classStyleDescription = appStructure.getClassStyleDescription(nameActivity);
            if (classStyleDescription == null)
                classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }
        if (classStyleDescription != null) {

            // The web view is looked up here because initDesign runs before initContentViews, so
            // the background is set before the template is loaded.
            webView = (SMAWebView) findViewById(R.id.long_text_web_view);
            if (webView != null) {
                if (classStyleDescription.getDescription(resourceString(R.string.long_text_background)) != null) {
                    // A value starting with '#' is parsed as a colour. Any other value is taken as
                    // a drawable name from the asset manager, and the view's background colour is
                    // then set to transparent.
                    if (classStyleDescription.getDescription(resourceString(R.string.long_text_background)).toString().startsWith("#")) {
                        webView.setBackgroundColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.long_text_background))));
                    } else {
                        webView.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(resourceString(R.string.long_text_background))));
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                if (classStyleDescription.getDescription(resourceString(R.string.long_text_color_text)) != null) {
                    TEXT_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.long_text_color_text));
                }

                if (classStyleDescription.getDescription(resourceString(R.string.long_text_color_link)) != null) {
                    LINK_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.long_text_color_link));
                }

                if (classStyleDescription.getDescription(resourceString(R.string.long_text_color_link_visited)) != null) {
                    LINK_COLOR_VISITED = (String) classStyleDescription.getDescription(resourceString(R.string.long_text_color_link_visited));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting on resume means that a single tap closes the screen again after the user comes
        // back from a link target.
        isClickable = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches from the web view reach this method through onTouch. Returning false when the
        // detector does not consume an event lets the web view handle it itself, for example
        // scrolling and link taps.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    // This implement the OnTouchListener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    protected LongTextActivity getActivity() {
        return this;
    }


    // A single tap closes the activity unless it is clickable
    class LongTextGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only after the detector rules out a double tap, so a
            // double tap does not close the screen.
            if (!isClickable)
                onBackPressed();
            return true;
        }
    }

}
