/*
 * Stand-in for the AR SDK engine's tracker manager (TrackerManagerInternal needs the native engine,
 * which isn't rebuilt here) after a refused start: the engine checks the licence key, and its
 * stand-in refuses every key, so this manager tracks nothing. Loading a target collection reports
 * the refusal on the main thread; every tracker needs the engine: creating one throws
 * UnsupportedOperationException.
 */
package com.evvivo.internal;

import android.os.Handler;
import android.os.Looper;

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
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

class StandInTrackerManager implements TrackerManager {

    private static final String LICENCE_REFUSED = "The licence key was refused";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports the refusal through the callback, posted, so the caller already holds the resource
     * when it runs. Code as TargetCollectionResourceInternal: 1160 on error.
     */
    @Override
    public TargetCollectionResource createTargetCollectionResource(String targetCollectionResourceUrl, final TargetCollectionResourceLoadingCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(1160, LICENCE_REFUSED);
            }
        });
        return new TargetCollection(targetCollectionResourceUrl);
    }

    @Override
    public ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration) {
        throw needsEngine("image tracking");
    }

    @Override
    public ImageTracker createImageTracker(CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration) {
        throw needsEngine("cloud recognition");
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback initializationCallback) {
        throw needsEngine("cloud recognition");
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback initializationCallback, CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration) {
        throw needsEngine("cloud recognition");
    }

    @Override
    @Deprecated
    public void setCloudRecognitionServerRegion(ServerRegion serverRegion) {
        throw needsEngine("cloud recognition");
    }

    @Override
    public ObjectTracker createObjectTracker(TargetCollectionResource targetCollectionResource, ObjectTrackerListener listener, Object options) {
        throw needsEngine("object tracking");
    }

    @Override
    public InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration) {
        throw needsEngine("instant tracking");
    }

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String targetCollectionPath) {
        throw needsEngine("client trackers");
    }

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String targetCollectionPath, String[] extendedTargets) {
        throw needsEngine("client trackers");
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authToken, String cloudTarget) {
        throw needsEngine("cloud trackers");
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authToken, String cloudTarget, String[] extendedTracking) {
        throw needsEngine("cloud trackers");
    }

    @Override
    @Deprecated
    public ClientTracker create3dClientTracker(String targetCollectionPath) {
        throw needsEngine("client trackers");
    }

    private static UnsupportedOperationException needsEngine(String feature) {
        return new UnsupportedOperationException("The AR engine stand-in has no " + feature);
    }

    // Nothing below holds engine resources, so destroying frees nothing.

    @Override
    @Deprecated
    public void destroyTracker(Tracker tracker) {
    }

    @Override
    public void destroyCloudRecognitionService(CloudRecognitionService cloudRecognitionService) {
    }

    @Override
    public void destroyImageTracker(ImageTracker imageTracker) {
    }

    @Override
    public void destroyObjectTracker(ObjectTracker objectTracker) {
    }

    @Override
    public void destroyInstantTracker(InstantTracker instantTracker) {
    }

    @Override
    public void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResource) {
    }

    private static class TargetCollection implements TargetCollectionResource {
        private final String url;

        TargetCollection(String url) {
            this.url = url;
        }

        @Override
        public String getURL() {
            return url;
        }

        /**
         * Refused before the resource is returned.
         */
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }
}
