/*
 * Base for the app's screens: each subclass gets the session it was opened with, its structure,
 * content and asset manager, and shared helpers to style the top navigation bar and its buttons
 * from session colours, fonts and images. Screens are opened through startActivitySmartGuide,
 * which passes the session index forward and stops a second launch until the current screen
 * resumes again. initGeofence registers geofences for points of interest that have a radius;
 * entering one shows a dialog that can open that POI's page. The content locale is chosen in
 * attachBaseContext from the session's language or the device language.
 */
package fr.solrivo.smartguide.ui.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.dialog.SMADialog;
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.utils.MyContextWrapper;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.geofence.GeofenceListener;
import fr.solrivo.smartguide.utils.geofence.GeofenceManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    private final String TAG = "BaseActivity";
    /**
     * Static, so it is shared by every screen: it keeps the last index read by initSession and is
     * reused by any later screen whose intent carries none.
     */
    protected static int appSessionIdx;
    protected AppSession appSession;
    protected AppStructure appStructure;
    protected AppContent appContent;
    protected SMAAssetManager assetManager;
    protected LinearLayout navBar;
    protected SwitchTitleView switchTitleView;
    protected ImageButton btnHome;
    protected ImageButton btnAction;
    protected final String SHARED_PREF_CONTENT_LANGUAGE = "content_language";
    protected SMADialog dialog = null;
    /**
     * Set when a screen is launched and cleared in onResume; it blocks a second launch, such as
     * from a double tap, until this screen is back in front.
     */
    protected boolean newActivityLaunched = false;
    protected GeofenceManager geofenceManager;
    protected boolean geofenceEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the status bar colour is set, because appSession is only assigned here.
        initSession();
        // setStatusBarColor exists only from API 21, and the system bar background flag must be
        // set for that colour to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSession.COLOR_STATUS_BAR));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching onResume means any screen launched from here has closed, so launching is
        // allowed again.
        if (newActivityLaunched) {
            newActivityLaunched = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The geofence manager exists only after initGeofence, and the dialog only after a
        // geofence entry, so both may be null.
        if (geofenceManager != null)
            geofenceManager.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * initialise la barre de navigation en appliquant le style dynamique si besoin
     */
    protected void initDesignNavBar() {
        navBar = (LinearLayout) findViewById(R.id.toolbar);
        if (navBar != null) {
            // BACKGROUND_NAVBAR is a colour when it starts with "#"; otherwise it is an image file
            // name.
            if (appSession.BACKGROUND_NAVBAR.startsWith("#")) {
                navBar.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_NAVBAR));
            } else {
                // Only the text before the first dot is kept, and a suffix for the current
                // orientation is added: "navbar.png" in landscape becomes "navbar_landscape.png",
                // and "nav.bar.png" becomes "nav_landscape.png".
                String path = appSession.BACKGROUND_NAVBAR.split("\\.")[0];
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    path = path + "_landscape" + ".png";
                else
                    path = path + "_portrait" + ".png";
                navBar.setBackground(assetManager.getDrawable(path));
            }
        }

        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        if (switchTitleView != null) {
            // The title view's public fields are set directly from the session; no method on the
            // view is called here.
            switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
            switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
            switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
            switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
            switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
            switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
            switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
        }
    }

    /**
     * initialise le design du bouton precedent ce boutton ferme la page
     */
    protected void initBackNavBar() {
        btnHome = (ImageButton) findViewById(R.id.btn_home);
        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);
            // The state list uses the selected tint when pressed, focused or selected, and
            // "#00000000" otherwise, so the button has no background at rest.
            btnHome.setBackground(assetManager.getStateListDrawable()
                    .pressed(appSession.COLOR_TINT_SELECTED)
                    .focused(appSession.COLOR_TINT_SELECTED)
                    .selected(appSession.COLOR_TINT_SELECTED)
                    .inverse("#00000000"));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_back.png").density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow behaves like the system back key, including its slide-out
                    // animation.
                    onBackPressed();
                }
            });

        }
    }
    /**
     * initialise le design du bouton retour,ce boutton ferme la page
     */
    protected void initCrossNavBar() {
        btnHome = (ImageButton) findViewById(R.id.btn_home);
        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);
            btnHome.setBackground(assetManager.getStateListDrawable()
                    .pressed(appSession.COLOR_TINT_SELECTED)
                    .focused(appSession.COLOR_TINT_SELECTED)
                    .selected(appSession.COLOR_TINT_SELECTED)
                    .inverse("#00000000"));
            // Same setup as initBackNavBar except for the close icon; both assign the same btnHome
            // field, so the last one called sets the button.
            btnHome.setImageDrawable(assetManager.getDrawable("ic_close.png").density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        }
    }


    /**
     * initialise le design du bouton burger
     */
    protected void initBurgerNavBar() {
        btnHome = (ImageButton) findViewById(R.id.btn_home);
        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);
            // Unlike the back and cross buttons, the resting background is the session's
            // BACKGROUND_NAVBAR value and the icon is tinted with COLOR_TINT_ICON.
            btnHome.setBackground(assetManager.getStateListDrawable()
                    .pressed(appSession.COLOR_TINT_SELECTED)
                    .focused(appSession.COLOR_TINT_SELECTED)
                    .selected(appSession.COLOR_TINT_SELECTED)
                    .inverse(appSession.BACKGROUND_NAVBAR));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_burger.png").filter(appSession.COLOR_TINT_ICON).density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the hook, which a subclass may override; the base version does
                    // nothing.
                    openBurgerMenu();
                }
            });
        }
    }

    /**
     * Ouvre le menu burger, ne fait rien par défaut
     */
    protected void openBurgerMenu() {

    }

    /**
     * Shows a tinted action button when both an icon name and a listener are given; if either is
     * null the icon is cleared and the button made unclickable, but its visibility is left as it
     * was.
     */
    protected void initActionButton(String iconeName, View.OnClickListener listener) {
        btnAction = (ImageButton) findViewById(R.id.btn_action);
        if (btnAction != null) {
            if (iconeName != null && listener != null) {

                btnAction.setClickable(true);
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setBackground(assetManager.getStateListDrawable()
                        .pressed(appSession.COLOR_TINT_SELECTED)
                        .focused(appSession.COLOR_TINT_SELECTED)
                        .selected(appSession.COLOR_TINT_SELECTED)
                        .inverse(appSession.BACKGROUND_NAVBAR));
                btnAction.setImageDrawable(assetManager.getDrawable(iconeName).filter(appSession.COLOR_TINT_ICON).density(5));
                btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btnAction.setOnClickListener(listener);
            } else {
                btnAction.setImageDrawable(null);
                btnAction.setClickable(false);
            }
        }
    }

    /**
     * System.nanoTime is monotonic, so differences between two calls give elapsed time; the value
     * itself is not a clock time.
     */
    protected long getCurrentNanoTime() {
        return System.nanoTime();
    }

    /**
     * Permet de recuperer la session corespondent à la vue créée
     */
    protected void initSession() {

        // The extra is written with putInt in startActivitySmartGuide; getSerializable reads it
        // back as a boxed Integer, and the cast unboxes it.
        Bundle param = getIntent().getExtras();
        if (param != null) {
            // With no extras or no index extra, appSessionIdx keeps the value left by the last
            // screen that set it.
            if (param.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX) != null) {
                appSessionIdx = (int) param.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
            }
        }
        Log.e(TAG, "appSessionIdx " + appSessionIdx);
        // structure, content and asset manager all come from the one session object, so every
        // helper here uses the same session.
        appSession = MainApp.getSession(appSessionIdx);
        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;
    }

    /**
     * @param id id de la ressource contenant le string
     * @return String contenant le texte à afficher
     */
    protected String resourceString(int id) {
        // Returns null when the id names a resource of another type, such as a drawable; an id
        // that matches no resource makes getResourceTypeName throw Resources.NotFoundException.
        String resName = getResources().getResourceTypeName(id);
        String value = null;
        if (resName.equals("string")) {
            value = getResources().getString(id);
        }
        return value;
    }

    /**
     * @param cls    classe contenant la prochaine vue à afficher
     * @param params parametres à envoyer à la prochaine vue
     */
    protected void startActivitySmartGuide(Class cls, final Bundle params) {
        // Forwards the shared static index, so the next screen stays in the same session.
        startActivitySmartGuide(cls, params, appSessionIdx);
    }

    /**
     * @param cls    classe contenant la prochaine vue à afficher
     * @param params parametres à envoyer à la prochaine vue
     */
    protected void startActivitySmartGuide(Class cls, final Bundle params, int idxSession) {
        // Only the first call goes through until onResume clears the flag; later calls before that
        // are dropped silently.
        if (!newActivityLaunched) {
            newActivityLaunched = true;
            Intent i = new Intent(this, cls);
            // params must not be null; it is changed in place, so the caller's bundle also ends up
            // holding the session index.
            params.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, idxSession);
            i.putExtras(params);
            startActivity(i);
            // Forward transition slides in from the right; onBackPressed plays the mirror slide.
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }


    /**
     * Permet d'appeler un SMA Action
     *
     * @param action Nom de l'action SMA que l'on veut appeler
     * @param params les parametres à envoyer à l'action
     */
    protected void startActivitySmartGuide(String action, final Bundle params, int idxSession) {

        try {
            Log.e(TAG, "startActivitySmartGuide : " + action);
            // ActionFinder turns the action name into a class name; if that class is not found,
            // the exception is printed, nothing starts and newActivityLaunched stays false.
            startActivitySmartGuide(Class.forName(ActionFinder.getInstance().getAction(action)), params, idxSession);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param textToShare texte à partager
     */
    protected void openSharePanel(String textToShare) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        // The chooser lets the user pick any app that accepts plain text, with the SHARE_APP
        // string as its title.
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.SHARE_APP)));
    }

    public void initGeofence() {

        // A new manager is made on each call, whether or not any POI gets a geofence.
        geofenceManager = new GeofenceManager(this);
        for (POI poi : appContent.pois) {
            for (Map.MapPoint point : poi.map_points) {
                // Only map points with a positive radius get a geofence; each uses the id "poi:"
                // plus the POI index, so several points of one POI share the same id.
                if (point.geofencing_radius > 0) {
                    geofenceManager.addGeofenceEnter("poi:" + poi.idx, point.map_lat, point.map_lng, point.geofencing_radius);
                    this.geofenceEnabled = true;
                }
            }
        }
        // With no geofence added, the GPS prompt, listener and start are skipped, and the manager
        // is never started.
        if (this.geofenceEnabled) {
            enableGPSLocation();
            geofenceManager.addGeofenceListener(new GeofenceListener() {
                @Override
                public void onLocationEnter(String idxAppElement) {
                    POI poi = null;
                    // The text after the colon is read as the POI index: "poi:12" gives 12, which
                    // is looked up with getPOI.
                    if (idxAppElement.startsWith("poi:"))
                        try {
                            poi = appContent.getPOI(Integer.parseInt(idxAppElement.split(":")[1]));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    if (poi != null) {

                        final String dialogDescription = poi.title;

                        final POI passedPOI = poi;
                        // The dialog is built on the main looper so the UI is changed on the main
                        // thread, whatever thread delivers the callback.
                        new Handler(BaseActivity.this.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An earlier geofence dialog is cancelled first, so at most one is
                                // on screen at a time.
                                if (BaseActivity.this.dialog != null)
                                    BaseActivity.this.dialog.cancel();

                                BaseActivity.this.dialog = new SMADialog(BaseActivity.this);

                                BaseActivity.this.dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
                                    @Override
                                    public void onCreate(final Dialog dialog) {
                                        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_background);
                                        dialogLayout.setBackground(BaseActivity.this.assetManager.getColorDrawable(BaseActivity.this.appSession.BACKGROUND_DIALOG_BACKGROUND));
                                        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                                        message.setText(BaseActivity.this.getString(R.string.GEOFENCING_ALERT) + "\n" + dialogDescription);
                                        message.setTypeface(BaseActivity.this.assetManager.getTypeFace(BaseActivity.this.appSession.FONT_DIALOG_TEXT));
                                        message.setTextColor(Color.parseColor(BaseActivity.this.appSession.COLOR_DIALOG_TEXT));
                                        Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button_left);
                                        buttonLeft.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });
                                        buttonLeft.setText(BaseActivity.this.getString(R.string.WORDING_CANCEL));
                                        buttonLeft.setTextColor(assetManager.getStateListColor()
                                                .selected(BaseActivity.this.appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                                                .inverse(BaseActivity.this.appSession.COLOR_DIALOG_BUTTON_TEXT));

                                        Button buttonRight = (Button) dialog.findViewById(R.id.dialog_button_right);
                                        buttonRight.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle params = new Bundle();
                                                // The POI's page is described by a view controller
                                                // from StructureManager and opened in
                                                // BackNavBarActivity through the guarded launch,
                                                // using the current session index.
                                                params.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(BaseActivity.this, passedPOI.title, passedPOI.player_type, 0, passedPOI.idx));
                                                BaseActivity.this.startActivitySmartGuide(BackNavBarActivity.class, params);
                                                dialog.cancel();
                                            }
                                        });
                                        buttonRight.setText(BaseActivity.this.getString(R.string.GEOFENCING_DISCOVER));
                                        buttonRight.setTextColor(assetManager.getStateListColor()
                                                .selected(BaseActivity.this.appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                                                .inverse(BaseActivity.this.appSession.COLOR_DIALOG_BUTTON_TEXT));
                                    }
                                })
                                        .cancelableOnTouchOutside(false);
                                BaseActivity.this.dialog.show();
                            }
                        });
                    }

                }

                // Leaving a geofence is ignored; only entering one shows a dialog.
                @Override
                public void onLocationExit(String idxAppElement) {
                }
            });
            // The start result is not checked, so a failed start leaves no trace here.
            geofenceManager.start(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });

        }
    }

    /**
     * Checks only the GPS provider; if it is off, a dialog offers the system location settings,
     * and the method returns without waiting for the user.
     */
    protected void enableGPSLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new SMADialog(this)
                    .cancelableOnTouchOutside(true)
                    .setCustomlayout(R.layout.dialog_enable_gps, new SMADialogListener() {
                        @Override
                        public void onCreate(final Dialog dialog) {
                            TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                            dialogTitle.setText(getString(R.string.GPS_ENABLE));
                            TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                            dialogMessage.setText(getString(R.string.GPS_ENABLE_DIALOG));
                            Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
                            buttonOk.setText(BaseActivity.this.getString(R.string.ANDROID_SETTINGS));
                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the system location settings; the dialog is then
                                    // closed, and GPS is not checked again on return.
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            });
                            Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
                            buttonCancel.setText(BaseActivity.this.getString(R.string.WORDING_CANCEL));
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the forward slide for every back action, whether from the system
        // key or the navigation bar button.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so initSession has not read this intent yet; the
        // session here comes from the static index left by the previous screen.
        appSession = MainApp.getSession(appSessionIdx);
        // For the fixed player package name the device language is always used, whatever the
        // session says.
        if (MainApp.APP_PACKAGE_NAME.equals("fr.solrivo.smartplayer")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, Locale.getDefault().getLanguage()));
        } else {
            // Each link in the chain is checked because the session or its description may be
            // missing; "n/a" means no content language, so the device language is used.
            if (appSession != null && appSession.appDescription != null && appSession.appDescription.getLanguage() != null && !appSession.appDescription.getLanguage().equals("n/a")) {
                super.attachBaseContext(MyContextWrapper.wrap(newBase, appSession.appDescription.getLanguage()));
            } else {
                super.attachBaseContext(MyContextWrapper.wrap(newBase, Locale.getDefault().getLanguage()));
            }
        }
    }
}
