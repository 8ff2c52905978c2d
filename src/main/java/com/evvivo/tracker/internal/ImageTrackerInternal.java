/*
 * Wraps an image tracker whose targets come either from a cloud recognition service or from a
 * target collection resource; both package-level constructors funnel through a private one that
 * stores the manager, listener and configuration. Settings changes are forwarded to
 * TrackerManagerInternal with this tracker as the key, while the protected exported methods are
 * entered from native scope and relay tracking events to the listener, naming this tracker as the
 * source.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.ExportedApi;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

class ImageTrackerInternal implements ImageTracker {
    /**
     * Computed once in the constructor from the configuration; neither setExtendedTargets nor
     * stopExtendedTracking updates it.
     */
    private boolean extendedTrackingActive = false;
    private TrackerManagerInternal trackerManager;
    private ImageTrackerListener listener;
    private ImageTrackerConfiguration configuration;
    private CloudRecognitionService cloudRecognitionService;
    private TargetCollectionResource targetCollectionResource;

    ImageTrackerInternal(TrackerManagerInternal trackerManager,  CloudRecognitionService cloudRecognitionService, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this(trackerManager, listener, configuration);
        // Only one of cloudRecognitionService and targetCollectionResource is set per instance,
        // depending on the constructor used; the other stays null.
        this.cloudRecognitionService = cloudRecognitionService;
    }

    ImageTrackerInternal(TrackerManagerInternal trackerManager, TargetCollectionResource targetCollectionResource, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this(trackerManager, listener, configuration);
        this.targetCollectionResource = targetCollectionResource;
    }

    private ImageTrackerInternal(TrackerManagerInternal trackerManager,  ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this.trackerManager = trackerManager;
        this.listener = listener;
        this.configuration = configuration;
        // True only when a configuration exists and its extended-targets array is non-null; an
        // empty array still counts as active.
        if (this.configuration != null && this.configuration.getExtendedTargets() != null){
            extendedTrackingActive = true;
        }
    }

    @Override
    public boolean isExtendedTrackingActive() {
        return extendedTrackingActive;
    }

    @Override
    public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        trackerManager.setDistanceChangedThreshold(this, distanceChangedThreshold);
    }

    @Override
    public void setExtendedTargets(String[] extendedTargets) {
        // The old list is read from the configuration before it is overwritten below, so native
        // code receives both the previous and the new targets; with no configuration the old list
        // is passed as null and the new list is stored nowhere on the Java side.
        trackerManager.setExtendedTargets(this, configuration != null? configuration.getExtendedTargets():null, extendedTargets);
        if (configuration != null) {
            configuration.setExtendedTargets(extendedTargets);
        }
    }

    @Override
    public void stopExtendedTracking() {
        trackerManager.stopExtendedTracking();
    }

    //following methods are called from native scope

    /**
     * Called when tracker has been initialized in the native scope
     */
    @ExportedApi
    protected void trackerInitialized() {
        // These relays use listener without a null check, so a tracker created with a null
        // listener throws NullPointerException when native code calls back.
        listener.onTargetsLoaded(this);
    }


    @ExportedApi
    protected void targetRecognized(ImageTarget imageTarget) {
        listener.onImageRecognized(this, imageTarget);
    }


    @ExportedApi
    protected void targetLost(ImageTarget imageTarget) {
        listener.onImageLost(this, imageTarget);
    }


    @ExportedApi
    protected void updatedExtendedTrackingQuality(ImageTarget imageTarget, int oldTrackingQuality, int newTrackingQuality) {
        listener.onExtendedTrackingQualityChanged(this, imageTarget, oldTrackingQuality, newTrackingQuality);
    }


    @ExportedApi
    protected void tracking(ImageTarget imageTarget) {
        listener.onImageTracked(this, imageTarget);
    }


    @ExportedApi
    protected void trackerFailed(String errorMessage){
        // Loading failures are reported with the fixed code 1161 and the native message.
        listener.onErrorLoadingTargets(this, 1161, errorMessage);
    }
}
