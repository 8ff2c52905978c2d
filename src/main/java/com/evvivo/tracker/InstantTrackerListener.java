/*
 * Receives an InstantTracker's state changes, the pose it would start from, tracking start and
 * stop, and each tracked target; InstantTrackerImpl relays native callbacks here.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.tracker.internal.InitializePoseInternal;
import com.evvivo.tracker.internal.InstantTargetInternal;

@PublicApi
public interface InstantTrackerListener {

    @PublicApi
    void onStateChanged(InstantTracker tracker, InstantTrackingState state);

    /**
     * The pose and target types are internal classes holding only matrices.
     */
    @PublicApi
    void onInitializationPoseChanged(InstantTracker tracker, InitializePoseInternal pose);

    @PublicApi
    void onTrackingStarted(InstantTracker tracker);

    @PublicApi
    void onTracked(InstantTracker tracker, InstantTargetInternal target);

    @PublicApi
    void onTrackingStopped(InstantTracker tracker);
}
