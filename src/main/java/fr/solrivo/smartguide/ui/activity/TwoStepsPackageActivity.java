/*
 * Decides, before the guide starts, which content package to run. It fetches a remote package list
 * over HTTP and compares it with the packages stored on the device. Depending on the result it
 * launches the stored package, proposes an update or a first download, asks the user to pick a
 * language, or offers a retry. onCreate reads the first session's app description and builds the
 * background, then init2Steps sends the request with the activity as OkHttp callback; onResponse
 * and onFailure post their branching to the UI thread. A finished download returns through
 * onFinishTask, which calls the package manager's clean-up, launches the stored package and saves
 * the chosen language, kept both in a field and in shared preferences under one key.
 */
package fr.solrivo.smartguide.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.data.config.PackageDescriptionList;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.components.dialog.SMADialog;
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.utils.DialogDownload;
import fr.solrivo.smartguide.utils.LanguageUtils;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.packages.package_manager.SMAPackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity dedicated to the 2Step before starting the app
 * Depending on the configuration, automatic update or language changes are allowed.
 */
public class TwoStepsPackageActivity extends BaseActivity implements okhttp3.Callback, DialogDownload.DialogDownloadListener {

    private String TAG = "TwoStepsPackageActivity";

    //Activity context
    protected TwoStepsPackageActivity context;

    //Default package language
    protected String remotePackageLanguage = "fr";

    //Default language shared preference key
    protected String SHARED_LANGUAGE_KEY = "language";

    //The 2Step image background
    protected ImageView backgroundView;

    //Style class selection file
    protected ClassStyleDescription classStyleDescription;

    //Remote file list
    protected PackageDescriptionList remotePackageDescriptionList;

    //Local package
    protected String localPackage;

    //Download package dialog
    protected DialogDownload dialogDownload;

    //Package manager
    protected SMAPackageManager packageManager;

    //App description
    protected AppDescription appDescription;

    /**
     * Activity base onCreate method
     * @param savedInstanceState Activity creation saving data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*
            Super method
         */
        super.onCreate(savedInstanceState);

        /*
            Context 2Step
         */
        this.context = this;

        /*
            2Step design : layout and style
         */
        appDescription = MainApp.appSessionList.get(0).appDescription;

        // The layout must be set before initDesign, whose findViewById call for the background
        // would otherwise return null.
        setContentView(R.layout.activity_two_steps);

        // Passing the simple class name lets a subclass look up its own style entry first;
        // initDesign falls back to the fully qualified name.
        initDesign(this.getClass().getSimpleName());

        // This list URL is the one fetched by init2Steps and again by the retry and cancel buttons
        // of the dialogs.
        Log.e(TAG, "url 2 steps : " + appDescription.two_steps_url);

        // The package manager must exist before init2Steps, which both queries stored packages and
        // starts the request through it.
        packageManager = SMAPackageManager.getInstance(this);

        /*
            2Step
         */
        init2Steps();
    }

    /**
     * 2Step design
     */
    protected void initDesign(String activityName) {

        /*
            Background Image 2 Step
         */
        backgroundView = (ImageView) findViewById(R.id.background);
        // The background image is the structure's splash background entry, resolved to a drawable
        // by the asset manager.
        backgroundView.setImageDrawable(this.assetManager.getDrawable(this.appStructure.backgroundSplash));
        // CENTER_CROP fills the view while keeping the image ratio, cropping what overflows.
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /*
            Style class selection
         */
        classStyleDescription = appStructure.getClassStyleDescription(activityName);
        // The lookup first tries the name passed in, e.g. TwoStepsPackageActivity, and only when
        // that has no entry retries with the fully qualified name such as
        // fr.solrivo.smartguide.ui.activity.TwoStepsPackageActivity.
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        // A null style is allowed: here the description is only logged, and no other code in this
        // class reads it.
        if (classStyleDescription != null) {
            Log.e(TAG, "classStyleDescription : " + classStyleDescription.toString());
        }
    }

    /**
     * Request failure callback
     */
    @Override
    public void onFailure(Call call, IOException e) {

        // OkHttp delivers callbacks on a worker thread, so the choice, which opens dialogs or
        // starts activities, is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no answer from the server, any stored package is launched as it is; only
                // when nothing is stored does the user get the retry dialog.
                if (packageManager.packageList().size() > 0) {
                    startLocalApp();
                } else {
                    startDialogRetry();
                }
            }
        });
    }

    /**
     * Callback request
     *
     * @param call     HTTP request Call
     * @param response request response
     * @throws IOException if the response body can't be read
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read here on the worker thread, before posting, because reading a response
        // body blocks and can be done only once.
        String result = response.body().string();

        Log.e(TAG, "response : " + result);

        // Parsing and branching run on the UI thread because every branch ends in a dialog or an
        // activity start.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                /*
                    Package description list parsing
                 */
                remotePackageDescriptionList = (PackageDescriptionList) Utils.parseJsonString(result, PackageDescriptionList.class);

                /*
                    Local packages list
                 */
                List<String> localPackageList = packageManager.packageList();

                // localPackage keeps the first stored entry, the same one startLocalApp launches;
                // when nothing is stored it is left as it was, and the multi-language branch reads
                // a null value as a first install.
                if (localPackageList.size() > 0) {
                    localPackage = localPackageList.get(0);
                }

                /*
                    Remote package matching the app language, the device language or the saved language
                 */
                PackageDescription packageDescription;
                // Only a list with at least one package is compared; a null parse result, a null
                // packages field or an empty list fall through to the last two branches, which
                // behave like onFailure.
                if (remotePackageDescriptionList != null && remotePackageDescriptionList.packages != null && remotePackageDescriptionList.packages.size() > 0) {

                    // A single-language app, whose language is anything other than n/a, looks up
                    // the package for its configured language only and never shows a language
                    // dialog.
                    if (!isMultiLanguagePackage()) {
                        packageDescription = remotePackageDescriptionList.getLanguagePackage(getLocalAppLanguage());
                    } else {
                        // In multi-language mode, a first install whose device language has a
                        // remote package is offered that language before anything else.
                        packageDescription = remotePackageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplicationContext()));
                        if (localPackage == null && packageDescription != null) {
                            startDialogPhoneLanguage(remotePackageDescriptionList);
                            return;
                        } else {
                            // Otherwise the saved choice, or the default fr when none is saved,
                            // selects the package that is compared with the stored one.
                            packageDescription = remotePackageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
                            // With nothing stored the user always ends in the manual language list
                            // here, whether or not the saved language has a package, so the later
                            // first-download branches are reached only in single-language mode.
                            if (localPackage == null && packageDescription != null) {
                                startDialogLanguage(remotePackageDescriptionList);
                                return;
                            } else if (localPackage == null && packageDescription == null) {
                                startDialogLanguage(remotePackageDescriptionList);
                                return;
                            }
                        }
                    }

                    /*
                        Test if the local is up to date and launch the download
                     */
                    if (localPackageList.size() > 0 && (packageDescription == null || packageDescription.package_unique_id.equals(localPackage))) {
                        /*
                            Start the app (up to date, or no remote package in its language)
                         */
                        startLocalApp();
                    } else if (localPackageList.size() > 0) {
                        // Reached with a stored package whose name differs from the remote unique
                        // id, e.g. stored pkg_41 against remote pkg_42, so an update is proposed;
                        // the comparison treats a stored package's name as its unique id, the same
                        // id passed as file name to the download dialog. The size is in whole
                        // megabytes by integer division: 25400000 bytes gives 25, anything under
                        // 1000000 gives 0.
                        int size = Integer.parseInt(packageDescription.package_filesize) / 1000000;
                        // download is false here, so the two-button dialog is shown and Cancel can
                        // keep the stored package.
                        startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_UPDATE_CONTENT), size), false, packageDescription.package_url, packageDescription.package_unique_id);
                    } else if (packageDescription != null) {
                        // No stored package but a remote one in the app language: a first
                        // download, shown with a single OK button and no way to skip it.
                        int size = Integer.parseInt(packageDescription.package_filesize) / 1000000;
                        startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_DOWNLOAD_CONTENT), size), true, packageDescription.package_url, packageDescription.package_unique_id);
                    } else {
                        // Nothing stored and no package for the configured language, so only a
                        // retry is possible.
                        startDialogRetry();
                    }
                } else if (localPackageList.size() > 0) {
                    /*
                        Error status or empty list: start the local app, as a failed request does
                     */
                    startLocalApp();
                } else {
                    startDialogRetry();
                }
            }
        });
    }

    /**
     * Callback file downloaded from the server
     *
     * @param filePath Downloaded file path
     */
    @Override
    public void onFinishTask(String filePath) {

        // The file name is the last slash-separated segment, e.g. a/b/pkg_42 gives pkg_42; a path
        // with no slash yields the whole string.
        String[] path = filePath.split("/");

        // This name is handed to deleteAllPackages before launching, so startLocalApp reads the
        // stored list as it is after that clean-up.
        String fileName = path[path.length - 1];

        /*
            Clean up
         */
        packageManager.deleteAllPackages(fileName);

        /*
            Start local App
         */
        startLocalApp();

        // startLocalApp calls finish, which does not stop this method, so the language held in the
        // field, e.g. set by the phone-language OK button, is still written to preferences.
        setRemotePackageLanguage(remotePackageLanguage);
    }

    protected boolean isMultiLanguagePackage () {
        // The description is re-read from the first session on each call rather than taken from
        // the field.
        appDescription = MainApp.appSessionList.get(0).appDescription;
        // Only the exact value n/a selects multi-language mode; any other value is treated as the
        // single configured language, as getLocalAppLanguage returns it.
        if (appDescription.getLanguage().equals("n/a")) {
            return true;
        } else {
            return false;
        }
    }

    protected String getLocalAppLanguage () {
        appDescription = MainApp.appSessionList.get(0).appDescription;
        return appDescription.getLanguage();
    }

    /**
     * Return the remote file language
     *
     * @return Remote app language
     */
    protected String getRemotePackageLanguage() {
        // Preferences are initialised with this context before each read.
        SharedPref.init(this);
        // The current field value serves as default, so with nothing saved the first call returns
        // fr; a later call returns the saved value and also overwrites the field with it.
        remotePackageLanguage = SharedPref.read(SHARED_LANGUAGE_KEY, remotePackageLanguage);
        return remotePackageLanguage;
    }

    /**
     * Set the remote file language
     *
     * @param language New Remote app language
     */
    protected void setRemotePackageLanguage(String language) {
        SharedPref.init(this);
        // Field and preferences are updated together under SHARED_LANGUAGE_KEY, the same key
        // getRemotePackageLanguage reads, so the next read returns this value.
        remotePackageLanguage = language;
        SharedPref.write(SHARED_LANGUAGE_KEY, remotePackageLanguage);
    }

    /**
     * User manual choice language dialog
     *
     * @param remotePackageDescriptionList Remote package description list
     */
    protected void startDialogLanguage(final PackageDescriptionList remotePackageDescriptionList) {

        // One row per remote package, in list order; the row id is the package id and the title is
        // the package's language value, which is also what a click saves.
        final List<SMADataView> dataViewList = new ArrayList<>();

        for (PackageDescription packageDescription : remotePackageDescriptionList.packages) {
            SMADataView dataView = new SMADataView(R.layout.list_row_menu);
            dataView.setId(packageDescription.package_id);
            dataView.setTitle(packageDescription.getLanguage());
            dataViewList.add(dataView);
        }

        // Touches outside the dialog do not dismiss the language list.
        final SMADialog dialog = new SMADialog(this);
        dialog.cancelableOnTouchOutside(false);
        dialog.setCustomlayout(R.layout.dialog_language_choice, new SMADialogListener() {
            @Override
            public void onCreate(final Dialog dialog) {

                /*
                    Language list view
                 */
                SMAListView listView = (SMAListView) dialog.findViewById(R.id.list);
                listView.initData(1, dataViewList, new SMAListListener() {
                    @Override
                    public void onBindViewHolder(View view, final SMADataView dataView) {

                        /*
                            Title text
                         */
                        TextView title = (TextView) view.findViewById(R.id.row_title);
                        // The row shows the text Utils.getString returns for the language value,
                        // or the raw value when that lookup gives null.
                        if (Utils.getString(getApplication(), dataView.getTitle()) != null) {
                            title.setText(Utils.getString(getApplication(), dataView.getTitle()));
                        } else {
                            title.setText(dataView.getTitle());
                        }

                        /*
                            Background selector
                         */
                        view.setBackground(assetManager.getStateListDrawable()
                                .pressed("#cccccc")
                                .focused("#cccccc")
                                .inverse("#ffffff"));

                        /*
                            On click Listener
                         */
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The choice is saved first and then read back, so the package
                                // lookup uses exactly the stored value.
                                setRemotePackageLanguage(dataView.getTitle());
                                PackageDescription packageDescription = remotePackageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
                                // Same megabyte rounding as in onResponse; download false gives
                                // the two-button confirmation, whose Cancel launches a stored
                                // package or, with none, sends the list request again.
                                int size = Integer.parseInt(packageDescription.package_filesize) / 1000000;
                                startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_DOWNLOAD_CONTENT), size), false, packageDescription.package_url, packageDescription.package_unique_id);
                                // The language list is closed after the confirmation has been
                                // opened.
                                dialog.cancel();
                            }
                        });
                    }
                });
            }
        }).show();

    }

    /**
     * Automatic phone language choice dialog
     *
     * @param remotePackageDescriptionList Remote package description list
     */
    protected void startDialogPhoneLanguage(final PackageDescriptionList remotePackageDescriptionList) {
        final SMADialog dialog = new SMADialog(this);
        dialog.cancelableOnTouchOutside(false);
        dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
            @Override
            public void onCreate(final Dialog dialog) {

                /*
                    Dialog message text
                 */
                TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                // The proposition names the device language through the text Utils.getString
                // returns for it.
                message.setText(String.format(getString(R.string.TWO_STEPS_LOCALE_PROPOSITION),
                        Utils.getString(getApplication(), LanguageUtils.getAppLanguage(getApplication()))));

                /*
                    Other languages button
                 */
                Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button_left);
                buttonLeft.setText(getString(R.string.TWO_STEPS_LOCALE_OTHER_LANGUAGES));
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other languages switches to the full list built from the same parsed
                        // package list.
                        startDialogLanguage(remotePackageDescriptionList);
                        dialog.cancel();
                    }
                });

                /*
                    Ok button
                 */
                Button buttonRight = ((Button) dialog.findViewById(R.id.dialog_button_right));
                buttonRight.setText(getString(R.string.TWO_STEPS_VALIDATE_LOCALE));
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device language is looked up again at click time; when no package
                        // matches, the dialog just closes and nothing else happens.
                        PackageDescription packageDescription = remotePackageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplication()));
                        if (packageDescription != null) {
                            // OK starts the download at once, without the size confirmation the
                            // other paths show.
                            startDialogDownloadPackage(packageDescription.package_url, packageDescription.package_unique_id);
                            // The language is only kept in the field here; onFinishTask writes the
                            // field to preferences when the download ends.
                            remotePackageLanguage = packageDescription.getLanguage();
                        }
                        dialog.cancel();
                    }
                });
            }
        }).show();
    }

    /**
     * Download dialog
     *
     * @param url      File url
     * @param filename Package unique id
     */
    protected void startDialogDownloadPackage(String url, String filename) {

        /*
            Dialog file download
         */
        dialogDownload = new DialogDownload(this, url, assetManager, filename);
        // Text colour, font, button colours and progress colours are copied from the current
        // session before the dialog is shown.
        dialogDownload.COLOR_TEXT = appSession.COLOR_DIALOG_TEXT;
        dialogDownload.FONT_TEXT = appSession.FONT_DIALOG_TEXT;
        dialogDownload.MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT;
        dialogDownload.MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED;
        dialogDownload.PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS;
        dialogDownload.PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS;
        // Registering this activity as listener routes the finished download to onFinishTask.
        dialogDownload.setDialogDownloadListener(this);
        dialogDownload.show();
    }

    /**
     * Start new App with default or local package
     *
     * @param sessionIdx Session index
     * @param path Selected package file
     */
    protected void startNewApp(int sessionIdx, String path) {

        // The new session built from the chosen package path is appended, so earlier sessions,
        // including the first one whose description this activity reads, stay in the shared list.
        MainApp.appSessionList.add(MainApp.getNewSession(sessionIdx, path, 3, getApplication()));

        /*
            Start App
         */
        startActivitySmartGuide("fr.solrivo.smartguide.ui.activity.SplashActivity", new Bundle(), sessionIdx);
        // finish removes this activity, so going back from the started screen does not return to
        // the package check.
        finish();
    }

    /**
     * Start the last update local app
     */
    protected void startLocalApp() {

        /*
            Latest package in storage
         */
        List<String> localPackageList = packageManager.packageList();
        // The first stored entry is launched with session index 1 and a path made of the package
        // folder name, a slash and the entry; with nothing stored this does nothing and the
        // current screen stays open.
        if (localPackageList.size() > 0)
            startNewApp(1, packageManager.getPackageFolder().getName() + "/" + localPackageList.get(0));
    }

    /**
     * Confirmation dialog when a other version is available
     *
     * @param message  Confirmation message to display
     * @param download true = confirmation download dialog, false = confirmation update dialog
     * @param fileUrl  Url of the file to download
     * @param fileName Package unique id
     */
    protected void startDialogConfirmation(final String message, boolean download, final String fileUrl, final String fileName) {

        // download false builds a two-button dialog with Cancel and OK; true builds a one-button
        // dialog with OK only.
        if (!download) {
            // The dialog is kept in the dialog field; inside the listener the parameter of the
            // same name refers to the created Dialog instead.
            dialog = new SMADialog(this);
            dialog.cancelableOnTouchOutside(false);
            dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {

                    /*
                        Dialog back ground color
                     */
                    LinearLayout dialogBackground = (LinearLayout) dialog.findViewById(R.id.dialog_background);
                    // Background, message font and message colour all come from the current
                    // session's dialog settings.
                    dialogBackground.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    /*
                        Dialog message text
                     */
                    TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
                    textView.setText(message);
                    textView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    textView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    /*
                        Cancel button
                     */
                    Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button_left);

                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel keeps the stored package when there is one; otherwise it asks
                            // the server again, passing context because this inside the listener
                            // is the anonymous class, not the activity.
                            if (packageManager.packageList().size() > 0) {
                                startLocalApp();
                            } else {
                                packageManager.startGETRequest(appDescription.two_steps_url, context);
                            }

                            dialog.cancel();
                        }
                    });
                    buttonLeft.setText(getString(R.string.WORDING_CANCEL));
                    buttonLeft.setTextColor(assetManager.getStateListColor()
                            .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                            .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));

                    /*
                        Ok button
                     */
                    Button buttonRight = ((Button) dialog.findViewById(R.id.dialog_button_right));
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK opens the download dialog for the given URL, with the package
                            // unique id as file name.
                            startDialogDownloadPackage(fileUrl, fileName);
                            dialog.cancel();
                        }
                    });
                    buttonRight.setText(getString(R.string.WORDING_OK));
                    buttonRight.setTextColor(assetManager.getStateListColor()
                            .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                            .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });
            dialog.show();
        } else {
            // The one-button variant has no Cancel, so accepting the download is the only way
            // forward.
            dialog = new SMADialog(this);
            dialog.cancelableOnTouchOutside(false);
            dialog.setCustomlayout(R.layout.dialog_1_button, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {

                    /*
                        Dialog back ground color
                     */
                    LinearLayout dialogBackground = (LinearLayout) dialog.findViewById(R.id.dialog_background);
                    dialogBackground.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    /*
                        Dialog message text
                     */
                    TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
                    textView.setText(message);
                    textView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    textView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    /*
                        Ok button
                     */
                    Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button);
                    // Despite its name, buttonLeft here is the single dialog_button view.
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDialogDownloadPackage(fileUrl, fileName);
                            dialog.cancel();
                        }
                    });
                    buttonLeft.setText(getString(R.string.WORDING_OK));
                    buttonLeft.setTextColor(assetManager.getStateListColor()
                            .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                            .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });
            dialog.show();
        }
    }

    /**
     * Retry dialog when the package list can't be read or offers no package, and none is stored
     */
    protected void startDialogRetry() {
        // Shown when the list is unusable and nothing is stored, so no package can be launched.
        dialog = new SMADialog(this);
        dialog.cancelableOnTouchOutside(false);
        dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
            @Override
            public void onCreate(final Dialog dialog) {

                /*
                    Dialog back ground color
                 */
                LinearLayout dialogBackground = (LinearLayout) dialog.findViewById(R.id.dialog_background);
                dialogBackground.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                /*
                    Dialog message text
                 */
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
                textView.setText(getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                textView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                textView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                /*
                    Cancel button
                 */
                Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button_left);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog, leaving this screen open with no further
                        // request.
                        dialog.cancel();
                    }
                });
                buttonLeft.setText(getString(R.string.WORDING_CANCEL));
                buttonLeft.setTextColor(assetManager.getStateListColor()
                        .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                        .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));

                /*
                    Retry button
                 */
                Button buttonRight = ((Button) dialog.findViewById(R.id.dialog_button_right));
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry sends the same list request, whose outcome comes back through
                        // onResponse or onFailure again.
                        packageManager.startGETRequest(appDescription.two_steps_url, context);
                        dialog.cancel();
                    }
                });
                buttonRight.setText(getString(R.string.WORDING_RETRY));
                buttonRight.setTextColor(assetManager.getStateListColor()
                        .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                        .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
            }
        });
        dialog.show();
    }

    /**
     * 2Steps
     */
    protected void init2Steps() {

        // The app-wide isTwoStep flag is set before any branch runs.
        MainApp.getInstance().isTwoStep = true;

        // An online device always asks the server first, even with a stored package, so an update
        // can be found.
        if (Utils.isOnline(this)) {
            packageManager.startGETRequest(appDescription.two_steps_url, this);
        } else {
            if (packageManager.packageList().size() > 0) {
                // Offline with a stored package: it is launched without any request.
                startLocalApp();
            } else {
                // Offline with nothing stored: the request is still sent, so its outcome reaches
                // onFailure or onResponse, which show the retry dialog when nothing is stored.
                packageManager.startGETRequest(appDescription.two_steps_url, this);
            }
        }
    }
}
