package fr.solrivo.smartguide.ui.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

/**
 *
 * Modèle de navigation contenant un back nav bar.
 * Le premier fragment chargé dans le conteneur est déterminé par l'action
 * de l'objet ViewControllerDescription reçu en EXTRA.
 *
 */
public class BackNavBarActivity extends BaseActivity {

    private String TAG = "BackNavBarActivity";

    protected int eventIdx = 1;

    protected FragmentContainer animateLayout;

    // viewController (ViewControllerDescription) - objet regroupant les informations de navigation.
    // Doit être envoyé en EXTRA pour l'initialiser
    protected ViewControllerDescription viewController;

    /**
     * initContentViews must run before initActionButton, because the action button is built from
     * the viewController read from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_nav_bar);

        initContentViews();
        initDesign(getClass().getSimpleName());
        initActionButton();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Integration du fragment_container et de la back_nav_bar
     */
    protected void initContentViews() {

        initBackNavBar();

        // Without extras viewController stays null, so no title is set and no fragment is loaded.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Load view controller find in the previous view
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {
            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            if (switchTitleView != null)
                switchTitleView.initData(viewController.getTitle(this), assetManager);

            // getFragment returns null when the action cannot be turned into a fragment; the
            // container is then left empty.
            Fragment newFragment = getFragment(this.viewController.action);

            animateLayout = (FragmentContainer)findViewById(R.id.animate_layout);
            if (newFragment != null) {
                // A new Bundle is built instead of forwarding the intent extras, so the fragment
                // receives only the session index and the view controller.
                bundle = new Bundle();
                bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                newFragment.setArguments(bundle);
                animateLayout.initData(newFragment, R.id.animate_layout);
                animateLayout.replaceCurrentFragment(newFragment, FragmentAnimation.NULL);
            }
        }
    }

    protected void initDesign(String nameActivity) {
        initDesignNavBar();
    }

    /**
     * Called from onCreate and again after each action click that flips the page, so the button
     * always points to the controller that follows the one on screen.
     */
    protected void initActionButton() {
        btnAction = (ImageButton) findViewById(R.id.btn_action);
        btnAction.setBackground(assetManager.getStateListDrawable()
                .pressed(appSession.COLOR_TINT_SELECTED)
                .focused(appSession.COLOR_TINT_SELECTED)
                .selected(appSession.COLOR_TINT_SELECTED)
                .inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnAction.setVisibility(View.VISIBLE);

        if (viewController != null) {

            final ViewControllerDescription nextViewController = viewController.getRightActionViewController(getActivity(), appStructure);
            // With no right action, the button is reset with no icon and no listener.
            if (nextViewController == null) {
                initActionButton(null, null);
                return;
            }

            initActionButton(nextViewController.getIconFile(this), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment newFragment = getFragment(nextViewController.action);
                    // Without a fragment for the next controller, the screen and the button stay
                    // as they are.
                    if (newFragment == null)
                        return;
                    // viewController is replaced before the bundle is built, so the new fragment
                    // gets the new controller and the next initActionButton call starts from it.
                    viewController = nextViewController;

                    Bundle bundle = new Bundle();
                    bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                    newFragment.setArguments(bundle);
                    animateLayout.replaceCurrentFragment(newFragment, FragmentAnimation.FLIP);

                    switchTitleView.setTitle(new DataTitle(nextViewController.getTitle(getActivity()), 0, 0));

                    // Rebuilds the button so that the following click moves one step further along
                    // the chain.
                    initActionButton();
                }
            });
        }
    }

    /**
     * The action is mapped to a class name by ActionFinder and instantiated through its
     * no-argument constructor. On a missing or non-instantiable class the trace is printed and
     * null is returned.
     */
    protected Fragment getFragment(String action) {
        Fragment myFragment = null;
        try {
            myFragment = (Fragment) Class.forName(ActionFinder.getInstance().getAction(action)).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return myFragment;
    }

    /**
     * Lets anonymous listeners pass the activity instead of themselves.
     */
    protected BackNavBarActivity getActivity() {
        return this;
    }

}
