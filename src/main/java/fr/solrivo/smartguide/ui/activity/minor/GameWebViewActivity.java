/*
 * Hosts one GameWebViewFragment under a back nav bar and gives it the launching intent's extras
 * plus the app session index. onCreate sets the layout. initContentViews then reads the view
 * controller, sets the bar's title and commits the fragment, and initDesign styles the nav bar.
 * Back presses are caught by a confirmation dialog, and only its leave button lets the default
 * back handling close the screen.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.fragment.GameWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 *
 * Cette activité charge un GameWebViewFragment avec les EXTRA reçus.
 * Un retour arrière demande confirmation avant de quitter le jeu.
 */
public class GameWebViewActivity extends BaseActivity {

    private String TAG = "GameWebViewActivity";

    protected FrameLayout animateLayout;

    // viewController (ViewControllerDescription) - objet regroupant les informations de navigation.
    // Doit être envoyé en EXTRA pour l'initialiser
    protected ViewControllerDescription viewController;
    /**
     * Holds the intent's extras bundle itself. It becomes the fragment's arguments, so the
     * fragment receives every extra the activity got.
     */
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initContentViews();
        initDesign(getClass().getName());
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Message
        builder.setTitle(getString(R.string.GAME_LEAVE_BUTTON));
        builder.setMessage(getString(R.string.GAME_LEAVE_DIALOG));
        builder.setPositiveButton(getString(R.string.GAME_LEAVE_BUTTON),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Calls BaseActivity's back handling directly, because calling
                        // onBackPressed here would open this dialog again.
                        GameWebViewActivity.super.onBackPressed();
                    }
                });
        builder.setNegativeButton(getString(R.string.GAME_STAY_BUTTON),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only dismisses the dialog, and the game stays on screen.
                        dialog.cancel();
                    }
                });

        builder.show();



    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Integration du fragment_container et de la back_nav_bar
     */
    protected void initContentViews() {

        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Load view controller find in the previous view
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        initBackNavBar();

        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        // The title comes from the controller description under the default_title key. initData is
        // called only when that entry exists.
        if (switchTitleView != null && viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null)
            switchTitleView.initData((String)viewController.getDescription(resourceString(R.string.default_title)), assetManager);

        // Without extras no fragment is added, so the container stays empty.
        if (bundle != null) {
            BaseFragment newFragment = new GameWebViewFragment();
            // The session index is written into the same extras bundle before it becomes the
            // arguments, so the fragment reads it alongside every other extra.
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            newFragment.setArguments(bundle);

            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.animate_layout, newFragment);
            transaction.commit();

        }
    }

    protected void initDesign(String nameActivity) {
        initDesignNavBar();
    }

}
