/*
 * Shows a live camera preview that can swap between the front and back lenses, takes a photo,
 * previews it, and then saves it to the gallery and opens a share chooser. onCreateView finds the
 * views, builds one camera per lens and wires the buttons, but no camera runs until onStart
 * confirms the camera permission; onStop stops the switcher only if it was started. A capture
 * arrives asynchronously, is stored rotated in pictureTaken and swaps the camera controls for the
 * save controls. Saving first passes the storage permission check, then writes the image, offers
 * sharing and returns to camera mode. The static frontDefault carries the last chosen lens across
 * instances of this fragment in the same process.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.GalleryUtil;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatSwitcher;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.FlashSelectors;
import io.fotoapparat.parameter.selector.FocusModeSelectors;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.parameter.selector.SizeSelectors;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.view.CameraRenderer;

public class SelfieFragment extends BaseFragment {

    private static final String TAG = "SelfieActivity";

    /**
     * Static, so it outlives this instance: the switch button writes it and initContentViews reads
     * it to pick the starting lens for the next instance.
     */
    private static boolean frontDefault = true;
    private Button cancelSaveButton;
    private Button saveButton;
    private ImageButton takePictureButton;
    private ImageButton switchCamera;
    private ImageButton switchFlash;
    /**
     * Torch state of the current camera as seen by this screen; cleared together with the icon
     * whenever the lens is switched.
     */
    private boolean flashToggled = false;

    private CameraRenderer cameraView;
    private Fotoapparat frontFotoapparat;
    private Fotoapparat backFotoapparat;

    private FotoapparatSwitcher fotoapparatSwitcher;

    /**
     * Upright copy of the last capture and the bitmap savePicture writes; null until a first photo
     * is taken, and reset does not clear it.
     */
    private Bitmap pictureTaken;

    private ImageView picturePreview;
    private ViewGroup mCameraControls;
    private ViewGroup mSaveControls;

    /**
     * Set only after the switcher has been started, so onStop does not stop a camera that never
     * started because the permission was refused.
     */
    private boolean fotoapparatIsStarted = false;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the camera and storage requests
     * apart.
     */
    private final int CAMERA_PERMISSION_ID = 1;
    private final int STOCKAGE_PERMISSION_ID = 2;

    protected View view;

    public SelfieFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_selfie, container, false);

        // Views and listeners are set up before initDesign; here initDesign does nothing.
        initContentViews();
        initDesign(this.getClass().getSimpleName());
        return view;
    }

    @Override
    protected void initContentViews() {

        takePictureButton   = (ImageButton) view.findViewById(R.id.take_picture);
        takePictureButton.setImageDrawable(assetManager.getDrawable("take_picture.png").density(5));

        switchCamera        = (ImageButton) view.findViewById(R.id.switch_camera_button);
        switchCamera.setImageDrawable(assetManager.getDrawable("switch_camera.png").density(5));

        switchFlash         = (ImageButton) view.findViewById(R.id.flash_button);
        switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));

        // cameraView must be found before createFotoapparat runs below, since both camera
        // instances render into this one view.
        cameraView          = (CameraRenderer) view.findViewById(R.id.camera_view);
        picturePreview      = (ImageView) view.findViewById(R.id.picture_image_view);
        mCameraControls     = (ViewGroup) view.findViewById(R.id.camera_controls);
        mSaveControls       = (ViewGroup) view.findViewById(R.id.save_controls);

        cancelSaveButton    = (Button) view.findViewById(R.id.cancel_button);
        saveButton          = (Button) view.findViewById(R.id.save_button);

        // camera initializing
        frontFotoapparat = createFotoapparat(LensPosition.FRONT);
        backFotoapparat  = createFotoapparat(LensPosition.BACK);

        // Only picks which lens is active at first; the switcher is not started here but in
        // onStart, and only once the camera permission is granted.
        if (frontDefault)
            fotoapparatSwitcher = FotoapparatSwitcher.withDefault(frontFotoapparat);
        else
            fotoapparatSwitcher = FotoapparatSwitcher.withDefault(backFotoapparat);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        switchFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends torch when the flag is off and off when it is on, to the active camera
                // only, then flips the flag and icon to match.
                fotoapparatSwitcher.getCurrentFotoapparat().updateParameters(
                        UpdateRequest.builder()
                                .flash(!flashToggled ? FlashSelectors.torch() : FlashSelectors.off())
                                .build());

                if (flashToggled) {
                    switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));
                    flashToggled = false;
                } else {
                    switchFlash.setImageDrawable(assetManager.getDrawable("flash_on.png").density(5));
                    flashToggled = true;
                }
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon go back to off before every switch, so the next flash tap asks
                // the new camera for torch.
                flashToggled = false;
                switchFlash.setImageDrawable(assetManager.getDrawable("flash_off.png").density(5));

                // Compares by reference against the two instances built above to know which lens
                // is active, and records the choice in frontDefault.
                if (fotoapparatSwitcher.getCurrentFotoapparat() == frontFotoapparat) {
                    fotoapparatSwitcher.switchTo(backFotoapparat);
                    frontDefault = false;
                } else {
                    fotoapparatSwitcher.switchTo(frontFotoapparat);
                    frontDefault = true;
                }
            }
        });

        cancelSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving always goes through the storage check; savePicture runs now if the
                // permission is granted, or later from onRequestPermissionsResult.
                checkPermissionStockage();
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------------- Camera methods -----------------------------------------
    //----------------------------------------------------------------------------------------------

    private Fotoapparat createFotoapparat(LensPosition position) {
        // Builds a camera bound to cameraView for the given lens, with the largest photo size, the
        // first focus mode supported in the order auto, continuous, fixed, the flash off and a
        // center-crop preview.
        return Fotoapparat
                .with(appSession.context)
                .into(cameraView)
                .previewScaleType(ScaleType.CENTER_CROP)
                .photoSize(SizeSelectors.biggestSize())
                .lensPosition(LensPositionSelectors.lensPosition(position))
                .focusMode(Selectors.firstAvailable(
                        FocusModeSelectors.autoFocus(),
                        FocusModeSelectors.continuousFocus(),
                        FocusModeSelectors.fixed()))
                .flash(FlashSelectors.off())
                .build();
    }

    /**
     * The capture is asynchronous; the callback switches the screen from camera mode to preview
     * mode and keeps an upright bitmap for saving.
     */
    private void takePicture() {
        fotoapparatSwitcher.getCurrentFotoapparat()
                .takePicture()
                .toBitmap()
                .whenAvailable(new PendingResult.Callback<BitmapPhoto>() {
                    @Override
                    public void onResult(BitmapPhoto bitmapPhoto) {
                        picturePreview.setVisibility(View.VISIBLE);
                        mCameraControls.setVisibility(View.GONE);
                        mSaveControls.setVisibility(View.VISIBLE);

                        Bitmap originalBitmap = bitmapPhoto.bitmap;
                        Matrix matrix = new Matrix();
                        // Rotates by the negative of the photo's rotation; for a 4000x3000 bitmap
                        // with rotationDegrees 90, postRotate(-90) makes createBitmap return a
                        // 3000x4000 bitmap.
                        matrix.postRotate(-bitmapPhoto.rotationDegrees);

                        pictureTaken = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                        // The preview shows the unrotated original and rotates the ImageView
                        // itself instead, so only the saved copy has its pixels rotated.
                        picturePreview.setImageBitmap(bitmapPhoto.bitmap);
                        picturePreview.setRotation(-bitmapPhoto.rotationDegrees);
                    }
                });
    }


    //----------------------------------------------------------------------------------------------
    //----------------------------------------- Life cycle -----------------------------------------
    //----------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; the camera starts here if the permission is already held, otherwise
        // from onRequestPermissionsResult after the user accepts.
        checkPermissionCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a started switcher is stopped.
        if(fotoapparatIsStarted)
            fotoapparatSwitcher.stop();
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------- Save pictures --------------------------------------
    //----------------------------------------------------------------------------------------------

    protected void reset() {
        // Returns to camera mode by hiding the save controls and the preview; the captured bitmap
        // stays in pictureTaken until the next capture replaces it.
        mSaveControls.setVisibility(View.GONE);
        mCameraControls.setVisibility(View.VISIBLE);
        picturePreview.setVisibility(View.GONE);
        picturePreview.setImageBitmap(null);
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------- Method for permissions -----------------------------------
    //----------------------------------------------------------------------------------------------

    /**
     * Examen des permissions pour l'enregistrement des images
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionStockage() {
        // Three outcomes: granted means save now; denied before and a rationale is due means a
        // snackbar offering to ask again; otherwise the system dialog is shown.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                stockagePermissionRefused();
            } else {
                // No explanation needed, we can request the permission.
                askStockagePermission();
            }
        } else {
            // already granted
            savePicture();
        }
    }

    /**
     * Demande de la permission d'écrire les fichiers dans le stockage de l'appareil
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askStockagePermission() {
        // No explanation needed, we can request the permission.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STOCKAGE_PERMISSION_ID);
    }

    /**
     * Affichage du message d'explication de l'utilisation du stockage
     * La possibilité d'activer à nouveau le stockage est accessible
     */
    private void stockagePermissionRefused() {
        // Permission denied but can ask again
        Snackbar.make(view, R.string.ANDROID_PERMISSION_STORAGE_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
                    // The snackbar action asks for the permission again, so the answer comes back
                    // through onRequestPermissionsResult.
                    @Override
                    public void onClick(View v) {
                        askStockagePermission();
                    }
                })
                .show();
    }

    /**
     * Affichage du message d'explication de l'utilisation du stockage
     * La possibilité d'activer à nouveau le stockage est refusé
     */
    private void stockagePermissionRefusedAndHide() {
        // Used after the user chose not to be asked again, when the app can no longer prompt; the
        // action opens this app's system settings page instead.
        Snackbar.make(view, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package: URI built from this app's package name makes the details
                        // screen open on this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
        
    }

    /**
     * Examen de la permission d'accès à la caméra
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionCamera() {
        // Same three outcomes as the storage check; when the permission is granted the camera
        // preview starts.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                cameraPermissionRefused();
            } else {
                // No explanation needed, we can request the permission.
                askCameraPermission();
            }
        } else {
            // already granted
            startFotoapparat();
        }
    }

    /**
     * The camera was refused but can still be requested, so the action reissues the request.
     */
    private void cameraPermissionRefused() {
        // Permission denied but can ask again
        Snackbar.make(view, R.string.ANDROID_PERMISSION_CAMERA_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askCameraPermission();
                    }
                })
                .show();
    }

    /**
     * The camera was refused and the user chose not to be asked again; the action sends the user
     * to this app's settings page.
     */
    private void cameraPermissionRefusedAndHide() {
        Snackbar.make(view, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
            })
            .show();
    }

    /**
     * Callback of the camera and storage permission requests
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == CAMERA_PERMISSION_ID) {
            // A cancelled request yields an empty grantResults, which the length test treats as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFotoapparat();
            } else {
                // Right after a denial, a false rationale means the user picked "don't ask again",
                // so only the settings route is left.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Permission denied with never ask again
                    cameraPermissionRefusedAndHide();
                }
                else {
                    cameraPermissionRefused();
                }
            }
        }
        else if (requestCode == STOCKAGE_PERMISSION_ID) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePicture();
            }
            else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission denied with never ask again
                    stockagePermissionRefusedAndHide();
                }
                else {
                    stockagePermissionRefused();
                }
            }
        }

        // Called after both known codes are handled; any other request code is passed to super
        // only.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Demande de la permission de lire l'appareil photo du téléphone
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askCameraPermission() {
        // No explanation needed, we can request the permission.
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_ID);
    }

    //----------------------------------------------------------------------------------------------
    //--------------------------------------------- Others -----------------------------------------
    //----------------------------------------------------------------------------------------------

    private void startFotoapparat() {
        // The flag is set only after start, so onStop stops the switcher only when it has been
        // started.
        fotoapparatSwitcher.start();
        fotoapparatIsStarted = true;
    }

    private void savePicture() {
        // Writes pictureTaken with an empty title and description; the string returned is parsed
        // into the stream Uri of the share intent below.
        String url = GalleryUtil.insertImage(getActivity().getContentResolver(), pictureTaken, "", "");

        Toast.makeText(getActivity(), getString(R.string.CAMERA_PICTURE_SAVED), Toast.LENGTH_LONG).show();

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        // The MIME type tells the chooser to list apps that accept JPEG images.
        share.setType("image/jpeg");
        startActivity(Intent.createChooser(share, getString(R.string.CAMERA_SHARE_PICTURE)));
        // After the chooser is launched the screen returns to camera mode, ready for the next
        // photo.
        reset();
    }

    /**
     * No style is applied on this screen, so the hook is left empty.
     */
    @Override
    protected void initDesign(String cssClass) {

    }
}
