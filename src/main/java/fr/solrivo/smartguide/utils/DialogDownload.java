/*
 * Shows a modal dialog that downloads and unzips one package through SMAPackageManager, mirroring
 * progress in a donut bar and a status text. The constructor only stores its arguments. When the
 * dialog is attached to its window, init inflates the layout, styles it from the public color,
 * font and label fields, and starts the download. Status callbacks then drive the UI: failures
 * reveal Retry and Cancel, and Retry restarts the same download. A successful unzip clears the zip
 * folder, hands the unpacked folder path to the optional DialogDownloadListener and closes the
 * dialog.
 */
package fr.solrivo.smartguide.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.packages.package_manager.PackageStatus;
import fr.solrivo.smartguide.utils.packages.package_manager.SMAPackageListener;
import fr.solrivo.smartguide.utils.packages.package_manager.SMAPackageManager;

import java.io.File;

public class DialogDownload extends Dialog{
    private String TAG = "DialogDownload";

    /**
     * These public styling fields are read only in init, so any change must be made before the
     * dialog is attached to its window.
     */
    public String MAIN_COLOR_SELECTED = "#888888";
    public String MAIN_COLOR = "#555555";
    /**
     * Both progress colors go through Color.parseColor, so each must be a color string it accepts
     * or init throws.
     */
    public String PROGRESS_COLOR_FINISHED = "#000000";
    public String PROGRESS_COLOR_UNFINISHED = "#dddddd";

    public String FONT_TEXT = "";
    public String COLOR_TEXT = "#555555";

    /**
     * The button labels are applied in init, so like the colors they must be set before the dialog
     * is attached.
     */
    public String cancelMessageButton = "CANCEL";
    public String retryMessageButton = "RETRY";

    protected Context context;
    protected SMAPackageManager packageManager;
    protected String url;
    protected String packageName;
    protected DialogDownloadListener dialogDownloadListener;
    protected TextView textView;
    protected DonutProgress progressBar;
    protected Button btnCancel;
    protected Button btnRetry;
    protected SMAAssetManager assetManager;

    public DialogDownload(Context context, String url, SMAAssetManager assetManager,String packageName) {
        super(context);
        this.packageName = packageName;
        this.assetManager = assetManager;
        this.context = context;
        this.url =url;
        // A window feature must be requested before content is set, and content is only set later
        // in init, so the request belongs here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e(TAG,"DialogDownload : \npackageName : "+packageName+"\nassetManager : "+assetManager+"\ncontext : "+context+"\nurl : "+url);
    }

    /**
     * All view setup and the download start happen here rather than in the constructor, so the
     * view fields stay null until the dialog is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    public void onBackPressed() {
        // back press is ignored while downloading
    }

    protected void init(){
        setContentView(R.layout.dialog_download);
        // Together with the empty onBackPressed, this keeps the dialog open until the unzip
        // succeeds or the user taps Cancel.
        setCanceledOnTouchOutside(false);

        textView = (TextView) findViewById(R.id.dialog_text);
        textView.setTypeface(assetManager.getTypeFace(FONT_TEXT));

        progressBar = (DonutProgress) findViewById(R.id.donut_progress);
        // The bar works in percent, so downloadPercent from the listener is shown as is; for
        // example, 42 fills 42 of 100.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setTextColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
        progressBar.setFinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
        progressBar.setUnfinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_UNFINISHED));

        btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
        // Both buttons start hidden and are made visible only by the DOWNLOAD_FAILED and
        // UNZIP_FAILED callbacks.
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText(cancelMessageButton);
        btnCancel.setTextColor(assetManager.getStateListColor().focused(MAIN_COLOR_SELECTED).pressed(MAIN_COLOR_SELECTED).inverse(MAIN_COLOR));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        btnRetry = (Button) findViewById(R.id.dialog_button_retry);
        btnRetry.setVisibility(View.GONE);
        btnRetry.setText(retryMessageButton);
        btnRetry.setTextColor(assetManager.getStateListColor().focused(MAIN_COLOR_SELECTED).pressed(MAIN_COLOR_SELECTED).inverse(MAIN_COLOR));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts with the same url and package name and hides itself, while Cancel
                // stays visible from the failure until the dialog closes.
                startDownload();
                btnRetry.setVisibility(View.GONE);
            }
        });

        startDownload();
    }

    protected void startDownload(){
        // The manager is fetched again on each start and kept in the field, so the success branch
        // can call clearZipFolder and getPackageFolder on it.
        packageManager = SMAPackageManager.getInstance(context);
        packageManager.downloadUnzipPackage(url, packageName, new SMAPackageListener() {
            @Override
            public void onProgress(int downloadPercent, File packageFolder, PackageStatus status) {
                // Built on every callback but used only by the two running states; it reads as the
                // localized label, a colon, then the percent, for example label + ": 42%".
                String talkbackProgress = context.getString(R.string.ACCESSIBILITY_TALKBACK_DIALOG_DOWNLOAD)+": "+downloadPercent+"%";
                switch (status){
                    // A paused download shows the error text but no buttons, so the dialog keeps
                    // waiting for further callbacks.
                    case DOWNLOAD_PAUSED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        break;
                    case DOWNLOAD_PENDING:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case DOWNLOAD_RUNNING:
                        // The download and unzip phases both write their percent to this same bar.
                        progressBar.setProgress(downloadPercent);
                        progressBar.setContentDescription(talkbackProgress);
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case DOWNLOAD_FAILED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        btnRetry.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    case UNZIP_RUNNING:
                        progressBar.setProgress(downloadPercent);
                        progressBar.setContentDescription(talkbackProgress);
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case UNZIP_SUCCESSFUL:
                        // The leftover zip folder is cleared before the listener is told. The
                        // listener gets getPackageFolder joined with "/" and the package name, and
                        // cancel then closes the dialog whether or not a listener was set.
                        packageManager.clearZipFolder();
                        if(dialogDownloadListener!=null){
                            dialogDownloadListener.onFinishTask(packageManager.getPackageFolder()+"/"+packageName);
                        }
                        cancel();
                        break;
                    case UNZIP_FAILED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        btnRetry.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });
    }

    /**
     * Must be set before UNZIP_SUCCESSFUL arrives, because only that callback reads the field.
     */
    public void setDialogDownloadListener(DialogDownload.DialogDownloadListener dialogDownloadListener) {
        this.dialogDownloadListener = dialogDownloadListener;
    }

    public interface DialogDownloadListener{
        public void onFinishTask(String packageFolderName);
    }
}
