/*
 * Hosts one fragment, chosen by class name from a view controller description, under a toolbar
 * with a title and a back button. The description comes from the intent, or else from the first
 * top-level view controller of session 0's app structure. The fragment is created by reflection,
 * given session 0 and the description, and placed in the container. The title is the POI named by
 * the description's "poiIdx" entry. setToolbarBackground and unsetToolbarBackground are public and
 * fade the toolbar colour and title in and out.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

public class NavbarActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navbar);

        // This default is used when there are no extras at all. If extras exist but lack the key,
        // as when NavbarActivity is the root action, the first top-level view controller is hosted.
        ViewControllerDescription viewControllerDescription = new ViewControllerDescription();

        //Get intent data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // getSerializable returns null when the key is missing, which sends control into the
            // fallback below.
            viewControllerDescription = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        if (viewControllerDescription == null)
        {
            // The fallback requires session 0 to exist and its viewControllers list to hold at
            // least one entry; otherwise get(0) throws.
            AppStructure appStructure = MainApp.getSession(0).appStructure;
            viewControllerDescription = appStructure.getViewControllerDescription(appStructure.viewControllers.get(0));
        }

        if (viewControllerDescription != null)
        {
            // getFragment returns null on a reflection failure. The container then stays empty,
            // but the title is still set below.
            Fragment fragment = getFragment(viewControllerDescription.action);

            if (fragment != null)
            {
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX,
                        0);//always the same session for navbar view controller
                fragmentBundle
                        .putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                viewControllerDescription);
                fragment.setArguments(fragmentBundle);
                // replace removes any fragment already in the container before adding this one.
                getFragmentManager().beginTransaction().replace(R.id.activity_navbar_layout_container, fragment)
                        .commit();
            }

            //get title
            int poiIdx = (int) viewControllerDescription.getDescription("poiIdx");
            // If session 0 is null, the title view keeps whatever text the layout gives it.
            AppSession appSession = MainApp.getSession(0);
            if (appSession != null)
            {
                POI poi = appSession.appContent.getPOI(poiIdx);
                String title = poi.title;

                TextView textView = (TextView) findViewById(R.id.partial_navbar_title);
                textView.setText(title);
            }
        }

        //config the back button
        ImageView backImageView = (ImageView) findViewById(R.id.partial_navbar_back_imageview);
        // finish closes this screen and returns to whatever started it.
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Set the background color and make other visible
     * @param color the new color to set as background
     */
    public void setToolbarBackground(@ColorInt int color)
    {
        // The title appears at once and the new colour is applied at once, while the toolbar fades
        // in from alpha 0 to 1 over 200 ms.
        TextView textView = (TextView) findViewById(R.id.partial_navbar_title);
        textView.setVisibility(View.VISIBLE);

        ConstraintLayout toolbar = (ConstraintLayout) findViewById(R.id.activity_navbar_toolbar);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        // The check is strictly greater, so elevation is set only from API 22 upward and is left
        // unchanged on API 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(5);
        }
        toolbar.startAnimation(animation);
        toolbar.setBackgroundColor(color);
    }

    /**
     * Reset the navbar transparent
     * @param resetColor the previous color of the navBar
     */
    public void unsetToolbarBackground(@ColorInt final int resetColor)
    {
        // The colour reset and title hide wait for onAnimationEnd, so the 200 ms fade-out runs
        // over the current colour and title.
        final ConstraintLayout toolbar = (ConstraintLayout) findViewById(R.id.activity_navbar_toolbar);
        ImageView backbutton = (ImageView) findViewById(R.id.partial_navbar_back_imageview);
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setBackgroundColor(resetColor);
                TextView textView = (TextView) findViewById(R.id.partial_navbar_title);
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toolbar.startAnimation(animation);
    }

    //--Helper-----------------------------------------------------------------------------------

    /**
     * Return the fragment from a classpath
     * @param fragmentClassName The string of the class path
     * @return the fragment from a classpath
     */
    private Fragment getFragment(String fragmentClassName)
    {
        Fragment fragment = null;
        try
        {
            // The class name must name a Fragment subclass with an accessible no-argument
            // constructor. Each of the three caught failures is logged and yields null.
            fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return fragment;
    }
}
