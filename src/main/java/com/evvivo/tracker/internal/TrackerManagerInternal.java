/*
 * Creates, configures and destroys trackers, cloud recognition services and target collection
 * resources, each by building the Java wrapper and registering it with native code through a
 * matching native method. The wrappers call back into the forwarding methods here, so native
 * operations on a tracker or service pass through this object, keyed by the wrapper instance. Two
 * pieces of state live on the Java side: the list of trackers built by the deprecated factories,
 * which pauseCloudTrackers and resumeCloudTrackers walk, and the server URL used by the
 * three-argument cloud service factory.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.ExportedApi;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Internal tracker manager for native scope
 */
public class TrackerManagerInternal implements NativeBinding, TrackerManager {

    /**
     * Read through getNativePtr; no Java code in this class assigns it.
     */
    @ExportedApi
    private long nativePtr;

    // Trackers created through the deprecated factory methods
    private final List<BaseTrackerInternal> trackers;

    /**
     * Read only by the three-argument createCloudRecognitionService; starts as the Europe URL and
     * is changed by setCloudRecognitionServerRegion.
     */
    private String serverRegion;

    public TrackerManagerInternal(long nativeSdkPointer) {
        // Java-side state is ready before the three native setup calls, which run in a fixed
        // order: create the native object, register this manager as the callback target, then
        // attach the SDK pointer.
        trackers = new ArrayList<BaseTrackerInternal>();
        serverRegion = CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE;
        createNative();
        setupCallback(this);
        setNativeSDK(nativeSdkPointer);
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    private native void setNativeSDK(long sdkPointer);
    private native void setupCallback(TrackerManagerInternal trackerManager);

    /**
     * Public native setter wrapped by setDistanceChangedThreshold, which ImageTrackerInternal
     * calls.
     */
    public native void setDistanceChangedThresholdInternal(ImageTracker tracker, int distanceChangedThreshold);
    private native void setExtendedTargetsInternal(ImageTracker tracker, String[] oldExtendedTargets, String[] extendedTargets);
    private native void destroyCloudRecognitionServiceInternal(CloudRecognitionService cloudRecognitionService);

    private native void destroyTargetCollectionResourceInternal(TargetCollectionResource targetCollectionResource);
    private native void registerTargetCollectionResourceInCore(TargetCollectionResource targetCollectionResource, String url);
    private native void cancelInternal(TargetCollectionResource targetCollectionResource);

    private native void registerCloudRecognitionServiceInCore(@NonNull CloudRecognitionService cloudRecognitionService, @NonNull String clientToken, @NonNull String targetCollectionId, @NonNull String serverURL);
    private native void recognizeInternal(CloudRecognitionService cloudRecognitionService);

    private native void startContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService, int interval);
    private native void stopContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService);

    private native void registerImageTrackerWithCloudRecognitionServiceInCore(ImageTracker imageTracker, CloudRecognitionService cloudRecognitionService, String[] extendedTargets, int imageRecognitionRangeExtension, String[] physicalTargetImageNames, int[] physicalTargetImageHeightArray);
    private native void destroyImageTrackerInternal(ImageTracker imageTracker);
    private native void stopExtendedTrackingInternal();

    private native void registerObjectTrackerWithTargetCollectionResourceInCore(ObjectTracker objectTracker, TargetCollectionResource targetCollectionResource);
    private native void destroyObjectTrackerInternal(ObjectTracker objectTracker);

    private native void registerInstantTrackerInCore(InstantTracker instantTracker, float deviceHeightAboveGround, float trackingPlaneOrientation);
    private native void destroyInstantTrackerInternal(InstantTracker instantTracker);
    private native void setDeviceHeightAboveGroundInternal(InstantTracker instantTracker, float deviceHeightAboveGround);
    private native void setStateInternal(InstantTracker instantTracker, int stateInternal);
    private native void setInstantTrackingPlaneOrientationInternal(InstantTracker instantTracker, float instantTrackingPlaneOrientationInternal);

    private native void registerImageTrackerWithTargetCollectionResourceInCore(ImageTracker imageTracker, TargetCollectionResource targetCollectionResource, String[] extendedTargets, int imageRecognitionRangeExtension, int maximumNumberOfConcurrentlyTrackableTargets, int distanceChangedThreshold, String[] physicalTargetImageNames, int[] physicalTargetImageHeightArray);

    /**
     * Destroys the given tracker
     */
    @Override
    @Deprecated
    public void destroyTracker(Tracker tracker)
    {
        // The cast accepts only BaseTrackerInternal instances; any other Tracker implementation
        // fails with ClassCastException, and null fails with NullPointerException on the next
        // line.
        BaseTrackerInternal baseTrackerInternal = (BaseTrackerInternal)tracker;
        baseTrackerInternal.destroyTracker();
    }


    void setDeviceHeightAboveGround(InstantTracker instantTracker, float deviceHeightAboveGround){
        setDeviceHeightAboveGroundInternal(instantTracker, deviceHeightAboveGround);
    }

    void setState(InstantTracker instantTracker, InstantTrackingState instantTrackingState){
        // The state crosses to native code as its getValue() integer, not its ordinal.
        setStateInternal(instantTracker, instantTrackingState.getValue());
    }

    void setInstantTrackingPlaneOrientation(InstantTracker instantTracker, float instantTrackingPlaneOrientation){
        setInstantTrackingPlaneOrientationInternal(instantTracker, instantTrackingPlaneOrientation);
    }


    /**
     * Flattens the configuration's name-to-height map into a primitive int array for native code;
     * a null configuration yields null.
     */
    private int[] getPhysicalTargetImageHeightArray(ImageTrackerConfiguration configuration){
        if (configuration != null) {
            HashMap<String, Integer> physicalTargetImageHeightHashMap = configuration.getPhysicalTargetImageHeights();
            Integer[] physicalTargetImageHeights = new Integer[physicalTargetImageHeightHashMap.size()];
            int[] arrayConvertedPhysicalTargetImageHeights = new int[physicalTargetImageHeightHashMap.size()];

            // values() of the same unmodified HashMap iterates in the same order as keySet(), so
            // index i here matches index i of getPhysicalTargetImageNames; e.g. a map {a=20, b=35}
            // iterated as a, b yields names [a, b] and heights [20, 35].
            physicalTargetImageHeightHashMap.values().toArray(physicalTargetImageHeights);

            for (int i = 0; i < physicalTargetImageHeights.length; i++) {
                // Auto-unboxing each Integer; a null height in the map throws NullPointerException
                // here.
                arrayConvertedPhysicalTargetImageHeights[i] = physicalTargetImageHeights[i];
            }
            return arrayConvertedPhysicalTargetImageHeights;
        }else {
            return null;
        }
    }

    private String[] getPhysicalTargetImageNames(ImageTrackerConfiguration configuration){
        if (configuration != null) {
            HashMap<String, Integer> physicalTargetImageHeightHashMap = configuration.getPhysicalTargetImageHeights();
            String[] physicalTargetImageNames = new String[physicalTargetImageHeightHashMap.size()];
            // keySet order pairs each name with the height at the same index in
            // getPhysicalTargetImageHeightArray.
            physicalTargetImageHeightHashMap.keySet().toArray(physicalTargetImageNames);
            return physicalTargetImageNames;
        }else {
            return null;
        }
    }


    /**
     * Called by CloudRecognitionServiceInternal.recognize, both for single requests and on each
     * tick of its continuous timer.
     */
    public void recognizeCloudService(CloudRecognitionService cloudRecognitionService) {
        recognizeInternal(cloudRecognitionService);
    }

    /**
     * Receives the interval already truncated to int by CloudRecognitionServiceInternal.
     */
    public void startContinuousRecognition(CloudRecognitionService cloudRecognitionService, int intervalInMilliseconds)
    {
        startContinuousRecognitionInternal(cloudRecognitionService, intervalInMilliseconds);
    }


    public void setDistanceChangedThreshold(ImageTracker imageTracker, int distanceChangedThreshold) {
        setDistanceChangedThresholdInternal(imageTracker, distanceChangedThreshold);
    }


    /**
     * Called by ImageTrackerInternal.setExtendedTargets with the previous list first, which may be
     * null.
     */
    void setExtendedTargets(ImageTracker imageTracker, String[] oldExtendedTargets, String[] extendedTargets) {
        setExtendedTargetsInternal(imageTracker, oldExtendedTargets, extendedTargets);
    }


    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String targetCollectionPath) {
        // Delegates with an empty array rather than null, unlike create3dClientTracker, which
        // passes null extended targets.
        return create2dClientTracker(targetCollectionPath, new String[0]);
    }

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String targetCollectionPath, String[] extendedTargets) {
        final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_2D, targetCollectionPath, extendedTargets);
        // Only these deprecated factories add to trackers, so pauseCloudTrackers and
        // resumeCloudTrackers never reach trackers made by the newer create methods.
        trackers.add(tracker);
        return tracker;
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authToken, String cloudTarget) {
        return create2dCloudTracker(authToken, cloudTarget, new String[0]);
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authToken, String cloudTarget, String[] extendedTracking) {
        final CloudTrackerInternal tracker = new CloudTrackerInternal(this, authToken, cloudTarget, extendedTracking);
        trackers.add(tracker);
        return tracker;
    }

    @Override
    @Deprecated
    public ClientTracker create3dClientTracker(String targetCollectionPath) {
        final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_3D, targetCollectionPath, null);
        trackers.add(tracker);
        return tracker;
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(@Nullable String clientToken, @Nullable String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback initializationCallback) {
        CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration = new CloudRecognitionServiceConfiguration();
        // Uses the region URL current at call time; changing the region later does not affect
        // services already created.
        cloudRecognitionServiceConfiguration.setCloudRecognitionServerURL(serverRegion);
        return createCloudRecognitionService(clientToken, targetCollectionId, initializationCallback, cloudRecognitionServiceConfiguration);
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(@Nullable String clientToken, @Nullable String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback initializationCallback, @Nullable CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration) {
        // Both strings are checked before any wrapper is built or native registration happens; the
        // callback and configuration may be null.
        if (clientToken == null || targetCollectionId == null){
            throw new IllegalArgumentException("Parameters clientToken and targetCollectionId may not be null");
        }
        CloudRecognitionServiceInternal cloudRecognitionServiceInternal = new CloudRecognitionServiceInternal(this, clientToken, targetCollectionId, initializationCallback);
        // A null configuration falls back to a freshly built default configuration's URL, not to
        // serverRegion, so only the three-argument overload honours
        // setCloudRecognitionServerRegion.
        registerCloudRecognitionServiceInCore(cloudRecognitionServiceInternal, clientToken, targetCollectionId,
                (cloudRecognitionServiceConfiguration == null ? new CloudRecognitionServiceConfiguration() : cloudRecognitionServiceConfiguration).getcloudRecognitionServerURL());

        return cloudRecognitionServiceInternal;
    }

    @Override
    public ImageTracker createImageTracker(CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration) {
        ImageTrackerInternal imageTracker = new ImageTrackerInternal(this, cloudRecognitionService, imageTrackingListener, configuration);
        // With no configuration, native code gets null extended targets, the AUTO range extension
        // and null name and height arrays; the range extension crosses as its enum ordinal, so its
        // position in the ImageRecognitionRangeExtension declaration is what native code receives.
        registerImageTrackerWithCloudRecognitionServiceInCore(
                imageTracker,
                cloudRecognitionService,
                configuration == null? null:configuration.getExtendedTargets(),
                (configuration == null? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO :configuration.getImageRecognitionRangeExtension()).ordinal(),
                getPhysicalTargetImageNames(configuration),
                getPhysicalTargetImageHeightArray(configuration));

        return imageTracker;
    }


    //called from ImageTrackerInternal
    void stopExtendedTracking() {
        stopExtendedTrackingInternal();
    }

    public void stopContinuousRecognition(CloudRecognitionService cloudRecognitionService) {
        stopContinuousRecognitionInternal(cloudRecognitionService);
    }

    @Override
    public ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration) {
        ImageTrackerInternal imageTracker = new ImageTrackerInternal(this, targetCollectionResource, imageTrackingListener, configuration);
        // Besides the defaults used for cloud-based image trackers, a null configuration here
        // means one concurrently trackable target and a distance-changed threshold of 10.
        registerImageTrackerWithTargetCollectionResourceInCore(
                imageTracker,
                targetCollectionResource,
                configuration == null? null:configuration.getExtendedTargets(),
                (configuration == null? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO :configuration.getImageRecognitionRangeExtension()).ordinal(),
                configuration == null? 1:configuration.getMaximumNumberOfConcurrentlyTrackableTargets(),
                configuration == null? 10:configuration.getDistanceChangedThreshold(),
                getPhysicalTargetImageNames(configuration),
                getPhysicalTargetImageHeightArray(configuration));
        return imageTracker;
    }

    @NonNull
    public native Object convertScreenCoordinateToPointCloudCoordinate(float x, float y);

    @Override
    public ObjectTracker createObjectTracker(TargetCollectionResource targetCollectionResource, ObjectTrackerListener listener, Object options) {
        ObjectTrackerImpl objectTracker = new ObjectTrackerImpl(this, targetCollectionResource, listener, options);
        // options is handed to the wrapper's constructor, but native registration receives only
        // the tracker and the resource.
        registerObjectTrackerWithTargetCollectionResourceInCore(objectTracker, targetCollectionResource);
        return objectTracker;
    }

    @Override
    public InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration) {
        // A listener is mandatory, but a null configuration is replaced with a default one, whose
        // device height and plane orientation then go to native code.
        if (listener == null){
            throw new IllegalArgumentException("createInstantTracker requires an InstantTrackerListener");
        }
        if (configuration == null) {
            configuration = new InstantTrackerConfiguration();
        }
        InstantTrackerImpl instantTracker = new InstantTrackerImpl(this, listener);
        registerInstantTrackerInCore(instantTracker, configuration.getDeviceHeightAboveGround(), configuration.getTrackingPlaneOrientation());
        return instantTracker;
    }

    @Override
    public TargetCollectionResource createTargetCollectionResource(String targetCollectionResourceUrl, TargetCollectionResourceLoadingCallback callback) {
        // The wrapper keeps the caller's string, so its getURL returns it without any prefix added
        // below.
        final TargetCollectionResourceInternal targetCollectionResourceInternal = new TargetCollectionResourceInternal(this, targetCollectionResourceUrl, callback);

        String url;
        if (!targetCollectionResourceUrl.startsWith("file") && !targetCollectionResourceUrl.startsWith("http") && !targetCollectionResourceUrl.startsWith("www")){
            url = "file://" + targetCollectionResourceUrl;
        }else {
            url = targetCollectionResourceUrl;
        }

        registerTargetCollectionResourceInCore(targetCollectionResourceInternal, url);
        return targetCollectionResourceInternal;
    }

    void cancelTargetCollectionResource(TargetCollectionResource targetCollectionResource) {
        // Called by TargetCollectionResourceInternal.cancel.
        cancelInternal(targetCollectionResource);
    }

    @Override
    @Deprecated
    public void setCloudRecognitionServerRegion(TrackerManager.ServerRegion serverRegion) {
        // AMERICAS selects the Americas URL; any other value, including null, selects Europe.
        this.serverRegion = serverRegion == ServerRegion.AMERICAS ? CloudRecognitionServiceConfiguration.SERVER_URL_AMERICAS : CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE;
    }


    @Override
    public void destroyCloudRecognitionService(CloudRecognitionService cloudRecognitionService) {
        // This and the following destroy methods only forward to native code; no Java-side list or
        // field is updated.
        destroyCloudRecognitionServiceInternal(cloudRecognitionService);
    }

    @Override
    public void destroyImageTracker(ImageTracker imageTracker) {
        destroyImageTrackerInternal(imageTracker);
    }

    @Override
    public void destroyObjectTracker(ObjectTracker objectTracker) {
        destroyObjectTrackerInternal(objectTracker);
    }

    @Override
    public void destroyInstantTracker(InstantTracker instantTracker) {
        destroyInstantTrackerInternal(instantTracker);
    }

    @Override
    public void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResource) {
        destroyTargetCollectionResourceInternal(targetCollectionResource);
    }

    public void pauseCloudTrackers() {
        // Only CloudTrackerInternal entries react; client trackers in the same list are skipped.
        for (Tracker tracker : trackers) {
            if (tracker instanceof CloudTrackerInternal) {
                ((CloudTrackerInternal) tracker).pauseRecognition();
            }
        }
    }

    public void resumeCloudTrackers() {
        for (Tracker tracker : trackers) {
            // Mirrors pauseCloudTrackers over the same list, resuming where that one paused.
            if (tracker instanceof CloudTrackerInternal) {
                ((CloudTrackerInternal) tracker).resumeRecognition();
            }
        }
    }
}
