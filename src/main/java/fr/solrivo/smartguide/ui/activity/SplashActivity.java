/*
 * Shows the configured splash image, then opens the first screen either after DURATION (5000 ms)
 * or as soon as the image is tapped. The introduction screen is chosen over the structure's action
 * only when the structure enables it and the stored first-launch flag is true. The tap listener
 * and the delayed runnable share cancelRunnable, so whichever runs first starts the next screen
 * and the other does nothing.
 */
package fr.solrivo.smartguide.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.assets.glide.SMAFile;

/**
 * Splash screen showing a background image before launching the first activity
 */
public class SplashActivity extends BaseActivity
{
    private String TAG = "SplashActivity";

    // Class var
    ImageView splashImage;
    private Handler mHandler;
    private Runnable mRunnable;
    private final int DURATION = 5000;
    /**
     * Set once the next screen has been started or back has left the splash; both the tap and the
     * timer check it on the main thread, so the next screen starts at most once.
     */
    private boolean cancelRunnable = false;

    protected boolean firstLaunch = true;
    protected final String SHARED_PREF_FIRST_LAUNCH = "first_launch";

    protected boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initContentViews();
    }

    protected void initContentViews()
    {
        splashImage = (ImageView) findViewById(R.id.splash_image);

        Glide.with(this).load(new SMAFile(appStructure.backgroundSplash, assetManager)).into(splashImage);

        SharedPref.init(getApplicationContext());
        // Read with true as the default value for the first-launch key.
        SplashActivity.this.firstLaunch = SharedPref.read(SHARED_PREF_FIRST_LAUNCH, true);

        splashImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!cancelRunnable)
                {
                    if (appStructure.introductionActivity && firstLaunch)
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity");
                    else
                        startActivitySmartGuide(appStructure.action);
                }
                cancelRunnable = true;
            }
        });

        mHandler = new Handler();
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!cancelRunnable)
                {
                    if (appStructure.introductionActivity && firstLaunch)
                        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity");
                    else
                        startActivitySmartGuide(appStructure.action);
                }
                cancelRunnable = true;
            }
        };
        // Starts the 5000 ms timer; a tap before then starts the next screen, and this run then
        // does nothing.
        mHandler.postDelayed(mRunnable, DURATION);
    }

    /**
     * Starts the target with empty extras, fades between the screens and finishes the splash, so
     * back from the next screen does not return here.
     */
    protected void startActivitySmartGuide(String action)
    {
        startActivitySmartGuide(action, new Bundle(), appSessionIdx);
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        if (doubleBackToExitPressedOnce)
        {
            // Marks the pending timer as cancelled, so it starts nothing after the splash is left.
            cancelRunnable = true;
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        new Handler()
                .postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
    }
}
