package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.evvivo.CustomSurfaceView;
import fr.solrivo.smartguide.utils.evvivo.Driver;
import fr.solrivo.smartguide.utils.evvivo.GLRenderer;

/**
 * Runs Evvivo image tracking over a tracker.wtc target collection. A recognized target named
 * "prefix_id" opens that POI in a new screen.
 */
public class EvvivoFragment extends BaseFragment implements ImageTrackerListener, ExternalRendering {
    /**
     * Default license key. It is replaced when the view controller holds a non-empty key. Because
     * the field is static, a replacement stays for later instances in the same process.
     */
    private static String MY_SDK_LICENSE_KEY = "YOUR_EVVIVO_LICENSE_KEY";
    private static String TAG = EvvivoFragment.class.getSimpleName();

    /**
     * Evvivo SDK instance, used to control the SDK lifecycle and tracking.
     */
    private EvvivoSDK 						mEvvivoSDK;

    /**
     * Target collection loaded from the tracker file, provided to an {@link ImageTracker} in order to detect
     * certain targets.
     */
    private TargetCollectionResource 			mTargetCollectionResource;
    protected View view;
    protected ViewControllerDescription viewController;

    private CustomSurfaceView       mView;
    private Driver                  mDriver;
    private GLRenderer              mGLRenderer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_evvivo, container, false);
        initContentViews();
        initDesign(getClass().getSimpleName());
        return view;

    }

    @Override
    protected void initContentViews() {
        Bundle bundle = getArguments();
        // The SDK, the camera configuration and the tracker are set up only when arguments are
        // present.
        if (bundle != null){
            viewController  = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
            // A null or empty key from the description keeps the current key.
            if(viewController.getDescription(resourceString(R.string.evvivo_license_key)) != null && !"".equals(viewController.getDescription(resourceString(R.string.evvivo_license_key))))
                MY_SDK_LICENSE_KEY = (String) viewController.getDescription(resourceString(R.string.evvivo_license_key));

            // The fragment acts as the ExternalRendering, so the SDK hands its render extension to
            // onRenderExtensionCreated.
            mEvvivoSDK = new EvvivoSDK(this);

            /*
             * onCreate() has to be called after the EvvivoSDK instantiation, with a configuration
             * holding at least a valid license key.
             */
            NativeStartupConfiguration config = new NativeStartupConfiguration();
            config.setLicenseKey(MY_SDK_LICENSE_KEY);
            config.setCameraPosition(CameraSettings.CameraPosition.BACK);
            config.setCameraResolution(CameraSettings.CameraResolution.AUTO);
            mEvvivoSDK.onCreate(
                    getActivity().getApplicationContext(),
                    getActivity(),
                    config
            );

            // Pick the location prefix matching the default storage type
            String locationSuffix = assetManager.getAssetsSuffix();
            // Storage types 1 to 4 select their matching prefix. Any other value keeps the assets
            // prefix set above.
            switch (assetManager.getDefaultStorageType()){
                case 1:
                    locationSuffix = assetManager.getAssetsSuffix();
                    break;
                case 2:
                    locationSuffix = assetManager.getExternalPublicStorageSuffix();
                    break;
                case 3:
                    locationSuffix = assetManager.getExternalPrivateStorageSuffix();
                    break;
                case 4:
                    locationSuffix = assetManager.getObbSuffix();
                    break;
            }

            // The tracker file path is the storage prefix, then the extension directory, then
            // "tracker.wtc".
            String pathStorage = locationSuffix + assetManager.getExtensionDirectory();
            Log.e(TAG, "url loaded WTC : " + pathStorage + "tracker.wtc");
            // The image tracker is built from the local .wtc target collection file
            mTargetCollectionResource = mEvvivoSDK.getTrackerManager().createTargetCollectionResource(
					pathStorage + "tracker.wtc",
                    // add load callback for .wtc file
                    new TargetCollectionResourceLoadingCallback() {

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "Failed to load target collection resource. " + "Reason: " + errorMessage);
                        }

                        @Override
                        public void onFinish() {
                            // The image tracker is created only after the collection has loaded.
                            // After onError no tracker exists and nothing is recognized.
                            Log.e(TAG, "Success loading collections");
                            // .wtc file was successfully loaded: create an image tracker for its targets
                            mEvvivoSDK.getTrackerManager().createImageTracker(
                                    mTargetCollectionResource,
                                    EvvivoFragment.this,
                                    null
                            );
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mView and mDriver are only set in onRenderExtensionCreated. The SDK resumes before the
        // view and the driver.
        mEvvivoSDK.onResume();
        mView.onResume();
        mDriver.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses in the same order as onResume: the SDK, then the view, then the driver.
        mEvvivoSDK.onPause();
        mView.onPause();
        mDriver.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared before the SDK is destroyed.
        mEvvivoSDK.clearCache();
        mEvvivoSDK.onDestroy();
    }

    @Override
    protected void initDesign(String className) {

    }


    @Override
    public void onRenderExtensionCreated(RenderExtension renderExtension){
        Log.e(TAG, "GLView added");
        // The GL view and its driver are built here, once the SDK provides the render extension,
        // and the view is added to ar_layout.
        mGLRenderer = new GLRenderer(renderExtension);
        mView = new CustomSurfaceView(getActivity().getApplicationContext(), mGLRenderer);

        mDriver = new Driver(mView, 12);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.ar_layout);
        layout.addView(mView);
    }

    /**
     * Callback that is called once the tracker determined a list of targets that should be tracked once the image tracker is loaded.
     * @param tracker which received the new target collection loaded callback
     */
    @Override
    public void onTargetsLoaded(ImageTracker tracker) {
        Log.e(TAG, "Image tracker loaded");
    }

    /**
     * Callback that is called once the tracker encountered an error upon loading the targets
     * @param tracker which received the error
     * @param errorCode which indicates the cause of the loading error
     * @param errorMessage which describes the error in more detail
     */
    @Override
    public void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage) {
        Log.v(TAG, "Unable to load image tracker. Reason: " + errorMessage);
    }

    /**
     * Callback that is called once the SDK recognized a target; a target named "prefix_id"
     * opens the POI with that id.
     * @param tracker which received the recognition
     * @param target which was recognized
     */
    @Override
    public void onImageRecognized(ImageTracker tracker, ImageTarget target) {
        Log.e(TAG, "Image recognized : " + target.getName());
        // The name must split into exactly two parts on "_". "poi_12" opens POI 12; "poi" and
        // "a_b_3" are ignored.
        if(target.getName() != null && target.getName().split("_").length == 2){
            Log.e(TAG, "poi : " + target.getName().split("_")[1]);
            try{
                // A second part that is not a number throws NumberFormatException, which is caught
                // below, so nothing opens.
                int poiId = Integer.parseInt(target.getName().split("_")[1]);
                Bundle bundle =  new Bundle();
                RestrictedTourPOI poi = new RestrictedTourPOI(appContent.getPOI(poiId), 0);
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, poi.tour_idx, poi.idx));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that is called once the SDK stopped recognizing a target.
     * @param tracker which received the result
     * @param target which was last visible target
     */
    @Override
    public void onImageLost(ImageTracker tracker, ImageTarget target) {
    }

    /**
     * Callback that is called while a target is being tracked.
     * @param tracker which received the result
     * @param target which is tracked
     */
    @Override
    public void onImageTracked(ImageTracker tracker, ImageTarget target) {
    }

    /**
     * Extended tracking quality change.
     * @param tracker which holds target of interest
     * @param target image target for which quality changed
     * @param oldState previous quality state
     * @param newState new quality state
     */
    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker tracker, ImageTarget target, int oldState, int newState) {

    }

}
