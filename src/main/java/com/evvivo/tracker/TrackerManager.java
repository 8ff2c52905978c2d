/*
 * Pairs create methods with destroy methods: the deprecated client and cloud trackers share
 * destroyTracker, while cloud recognition services, image, object and instant trackers and target
 * collection resources each have their own. An ImageTracker is built from either a
 * CloudRecognitionService or a TargetCollectionResource, so one of those must be created first and
 * passed in. Creating a cloud recognition service reports through its initialization callback.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Creates and destroys the trackers, target collections and cloud recognition services.
 */
@PublicApi
public interface TrackerManager {

    /**
     * Only one region is declared; setCloudRecognitionServerRegion takes it and is itself
     * deprecated.
     */
    @PublicApi
    enum ServerRegion {
        @PublicApi
        AMERICAS
    }

    /**
     * Takes the raw Tracker type, so it accepts both ClientTracker and CloudTracker.
     */
    @PublicApi
    @Deprecated
    void destroyTracker(Tracker tracker);

    @PublicApi
    @Deprecated
    ClientTracker create2dClientTracker(String targetCollectionPath);

    /**
     * Adds an array of target names for extended tracking, the same type
     * ImageTracker.setExtendedTargets takes.
     */
    @PublicApi
    @Deprecated
    ClientTracker create2dClientTracker(String targetCollectionPath, String[] extendedTargets);

    @PublicApi
    @Deprecated
    CloudTracker create2dCloudTracker(String authToken, String cloudTarget);

    @PublicApi
    @Deprecated
    CloudTracker create2dCloudTracker(String authToken, String cloudTarget, String[] extendedTracking);

    @PublicApi
    @Deprecated
    ClientTracker create3dClientTracker(String targetCollectionPath);

    @PublicApi
    CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback initializationCallback);

    @PublicApi
    CloudRecognitionService createCloudRecognitionService(String clientToken, String targetCollectionId, CloudRecognitionServiceInitializationCallback initializationCallback, CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration);

    @PublicApi
    ImageTracker createImageTracker(CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration);

    @PublicApi
    ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackingListener, ImageTrackerConfiguration configuration);

    /**
     * Options are typed as Object, so no options type is enforced at compile time.
     */
    @PublicApi
    ObjectTracker createObjectTracker(TargetCollectionResource targetCollectionResource, ObjectTrackerListener listener, Object options);

    /**
     * Takes no target collection, unlike the image and object trackers.
     */
    @PublicApi
    InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration);

    /**
     * Loads a target collection; the callback is told on the main thread how the loading ended.
     *
     * @param targetCollectionResourceUrl a file path, or a file or http URL
     */
    @PublicApi
    TargetCollectionResource createTargetCollectionResource(String targetCollectionResourceUrl, TargetCollectionResourceLoadingCallback callback);

    @PublicApi
    @Deprecated
    void setCloudRecognitionServerRegion(ServerRegion serverRegion);

    @PublicApi
    void destroyCloudRecognitionService(CloudRecognitionService cloudRecognitionService);

    @PublicApi
    void destroyImageTracker(ImageTracker imageTracker);

    @PublicApi
    void destroyObjectTracker(ObjectTracker objectTracker);

    @PublicApi
    void destroyInstantTracker(InstantTracker instantTracker);

    @PublicApi
    void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResource);
}
