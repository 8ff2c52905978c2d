/*
 * Shows an introduction page in a web view, with a skip button that starts the app's main action.
 * onCreate runs initDesign first, which resolves the style description and finds and colours the
 * skip button. initContentViews runs next, loading the introduction URL and setting the button's
 * listener; this order matters because the listener goes on the button that initDesign found. When
 * open_introduction_once is true, skipping records in shared preferences that the first launch is
 * done. Leaving by back takes two presses within two seconds, and links tapped in the page open
 * through an ACTION_VIEW intent.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

/**
 * Modèle d'activité introduisant l'utilisation de la WebView de SMA et sa gestion. (SMAWebViewListener)
 */
public class IntroductionActivity extends BaseActivity implements SMAWebViewListener {

    private String TAG = "IntroductionActivity";

    protected SMAWebView webView;
    protected Bundle bundle;

    protected Button skipButton;
    protected String SKIP_BUTTON_COLOR = "#000000";
    protected String SKIP_BUTTON_TEXT_COLOR = "#ffffff";

    protected ClassStyleDescription classStyleDescription;

    /**
     * Set by the first back press and cleared two seconds later. A second press while it is set
     * exits.
     */
    protected boolean pressedBackToExit = false;

    protected final String SHARED_PREF_FIRST_LAUNCH = "first_launch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        // classStyleDescription Init
        initDesign(this.getClass().getName());

        // webView Init
        initContentViews();
    }

    protected void initContentViews() {

        // When the app structure has no introduction, the page is not loaded and the skip button
        // gets no listener.
        if (!appStructure.introductionActivity) {
            Log.e(TAG, "No IntroductionActivity for this app.");
            return;
        }

        // Load webView
        webView = (SMAWebView) findViewById(R.id.webview);

        // The page path is read from the style description's introduction_url entry. Without a
        // style description or that entry, nothing is loaded into the web view.
        if (classStyleDescription != null && classStyleDescription.getDescription(resourceString(R.string.introduction_url)) != null)
            webView.loadPath((String) classStyleDescription.getDescription(resourceString(R.string.introduction_url)), assetManager, this);


        // Init skipButton to start the app's main action
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startActivitySmartGuide finishes this activity, but the listener keeps running,
                // so the shared preference write below still happens.
                startActivitySmartGuide(appStructure.action);

                // init SharedPreference
                if (classStyleDescription != null) {
                    if (classStyleDescription.getDescription(resourceString(R.string.open_introduction_once)) != null &&
                            (Boolean) classStyleDescription.getDescription(resourceString(R.string.open_introduction_once))) {
                        // mark the first launch as done
                        SharedPref.init(getApplicationContext());
                        SharedPref.write(SHARED_PREF_FIRST_LAUNCH, false);
                    }
                }

            }
        });
    }

    protected void initDesign(String nameActivity) {
        classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getSimpleName()); // By default try to use the simple name of the activity for the classStyleDescription.json file.
        if (classStyleDescription == null) // Otherwise, try with full path
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.skip_button_color)) != null)
                SKIP_BUTTON_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.skip_button_color));
            if (classStyleDescription.getDescription(resourceString(R.string.skip_button_text_color)) != null)
                SKIP_BUTTON_TEXT_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.skip_button_text_color));
        }

        // Load SKIP button
        skipButton = (Button) findViewById(R.id.skip_button);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // configured colours must use a form like the '#RRGGBB' defaults.
        skipButton.setBackgroundColor(Color.parseColor(SKIP_BUTTON_COLOR));
        skipButton.setTextColor(Color.parseColor(SKIP_BUTTON_TEXT_COLOR));
    }

    protected void startActivitySmartGuide(String action) {
        startActivitySmartGuide(action, new Bundle(), appSessionIdx);
        // Finishing removes the introduction from the back stack, so pressing back on the main
        // screen does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (pressedBackToExit) {
            super.onBackPressed();
            return;
        }

        this.pressedBackToExit = true;

        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        // Example: a press at 0 s shows the toast and a press at 1.5 s exits. A press at 2.5 s
        // shows the toast again instead, because the flag was cleared at 2 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pressedBackToExit = false;
            }
        }, 2000);
    }

    /**
     * The callback used when a URL is called in the webview.
     * The URL is opened with an ACTION_VIEW intent.
     *
     * @param url - the String of the webview URL.
     */
    @Override
    public void onUrlCall(String url) {
        Log.e(TAG, url);
        if (url.contains("youtube")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onUrlLoadProgress(int progress, int max) {
    }
}
