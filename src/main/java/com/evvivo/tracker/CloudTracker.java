package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Recognises targets through the cloud recognition service, then tracks them.
 */
@PublicApi
public interface CloudTracker extends Tracker<CloudTrackerEventListener> {

    @PublicApi
    String getAuthenticationToken();

    @PublicApi
    String getCollectionId();

    @PublicApi
    void recognize();

    @PublicApi
    void startContinuousRecognition(double interval);

    @PublicApi
    void stopContinuousRecognition();

    /**
     * Keeps continuous recognition running when a target is lost or recognised.
     */
    @PublicApi
    void deactivateContinuousRecognitionHandling();

    @PublicApi
    void stopExtendedTracking();
}
