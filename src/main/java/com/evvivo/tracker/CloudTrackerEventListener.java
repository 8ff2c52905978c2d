/*
 * Adds to the deprecated CloudTracker listener the loading outcome, recognition results as JSON
 * with a recognised flag, failures with codes, and interruptions.
 */
package com.evvivo.tracker;

import org.json.JSONObject;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface CloudTrackerEventListener extends TrackerEventListener<CloudTracker> {

    @PublicApi
    void onTrackerFinishedLoading(CloudTracker tracker);

    @PublicApi
    void onTrackerLoadingError(CloudTracker tracker, String errorMessage);

    @PublicApi
    void onRecognitionSuccessful(CloudTracker tracker, boolean recognized, JSONObject recognitionResult);

    @PublicApi
    void onRecognitionFailed(CloudTracker tracker, int errorCode, String errorMessage);

    /**
     * suggestedInterval is a double here but an int in
     * ContinuousCloudRecognitionServiceInterruptionListener.
     */
    @PublicApi
    void onRecognitionInterruption(CloudTracker tracker, double suggestedInterval);
}
