package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Recognises and tracks the image targets of a target collection or a cloud recognition service.
 */
@PublicApi
public interface ImageTracker {

    @PublicApi
    boolean isExtendedTrackingActive();

    @PublicApi
    void setDistanceChangedThreshold(int distanceChangedThreshold);

    @PublicApi
    void setExtendedTargets(String[] extendedTargets);

    @PublicApi
    void stopExtendedTracking();
}
