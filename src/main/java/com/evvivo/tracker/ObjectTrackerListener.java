/*
 * Receives an ObjectTracker's target loading outcome, with an error code and message on failure,
 * and each object target's recognition, tracking and loss.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ObjectTrackerListener {

    @PublicApi
    void onTargetsLoaded(ObjectTracker tracker);

    @PublicApi
    void onErrorLoadingTargets(ObjectTracker tracker, int errorCode, String errorMessage);

    @PublicApi
    void onObjectRecognized(ObjectTracker tracker, ObjectTarget target);

    @PublicApi
    void onObjectTracked(ObjectTracker tracker, ObjectTarget target);

    @PublicApi
    void onObjectLost(ObjectTracker tracker, ObjectTarget target);
}
