/*
 * Stand-in for the AR SDK engine's tracker manager (TrackerManagerInternal needs the native engine,
 * which isn't rebuilt here). It loads a target collection from a file or an APK asset
 * ("file:///android_asset/..."), without decoding it, and reports on the main thread how that
 * went; its image trackers report their targets loaded when their collection loaded, and
 * recognise nothing. Cloud recognition, object, instant and the deprecated trackers need the
 * engine: creating one throws UnsupportedOperationException.
 */
package com.evvivo.internal;

import android.content.Context;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class StandInTrackerManager implements TrackerManager {

    private static final String FILE_SCHEME = "file://";
    private static final String ASSET_DIRECTORY = "/android_asset/";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    StandInTrackerManager(Context context) {
        this.context = context;
    }

    /**
     * Loads the collection before returning it; the callback is posted, so the caller already
     * holds the resource when it runs. Codes as TargetCollectionResourceInternal: 1160 on error.
     */
    @Override
    public TargetCollectionResource createTargetCollectionResource(String targetCollectionResourceUrl, final TargetCollectionResourceLoadingCallback callback) {
        final TargetCollection targetCollection = new TargetCollection(targetCollectionResourceUrl);
        try {
            load(targetCollectionResourceUrl);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        } catch (final IOException e) {
            targetCollection.errorMessage = "Could not load " + targetCollectionResourceUrl + ": " + e.getMessage();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(1160, targetCollection.errorMessage);
                }
            });
        }
        return targetCollection;
    }

    /**
     * Reads the whole file. As in TrackerManagerInternal, a URL without a scheme is a file path;
     * http URLs aren't fetched.
     */
    private void load(String url) throws IOException {
        String path = url.startsWith(FILE_SCHEME) ? url.substring(FILE_SCHEME.length()) : url;
        InputStream inputStream = path.startsWith(ASSET_DIRECTORY)
                ? context.getAssets().open(path.substring(ASSET_DIRECTORY.length()))
                : new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            while (inputStream.read(buffer) != -1) {
                // the engine would decode the targets; the stand-in only reads them
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Reports on the main thread, as the collection's loading went: targets loaded, or code 1161
     * as ImageTrackerInternal.
     */
    @Override
    public ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, final ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration) {
        final TargetCollection targetCollection = (TargetCollection) targetCollectionResource;
        final ImageTracker imageTracker = new StandInImageTracker();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (targetCollection.errorMessage == null) {
                    imageTrackingListener.onTargetsLoaded(imageTracker);
                } else {
                    imageTrackingListener.onErrorLoadingTargets(imageTracker, 1161, targetCollection.errorMessage);
                }
            }
        });
        return imageTracker;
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
        /**
         * Null once loaded.
         */
        private String errorMessage;

        TargetCollection(String url) {
            this.url = url;
        }

        @Override
        public String getURL() {
            return url;
        }

        /**
         * Loaded before the resource is returned.
         */
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Tracks nothing, so it has no extended tracking and no distances.
     */
    private static class StandInImageTracker implements ImageTracker {

        @Override
        public boolean isExtendedTrackingActive() {
            return false;
        }

        @Override
        public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        }

        @Override
        public void setExtendedTargets(String[] extendedTargets) {
        }

        @Override
        public void stopExtendedTracking() {
        }
    }
}
