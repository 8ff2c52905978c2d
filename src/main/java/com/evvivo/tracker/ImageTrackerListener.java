/*
 * Receives an ImageTracker's target loading outcome, each target's recognition, tracking and loss,
 * and extended tracking quality changes as old and new int values.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ImageTrackerListener {

    @PublicApi
    void onTargetsLoaded(ImageTracker tracker);

    /**
     * A loading error carries a numeric code beside the message.
     */
    @PublicApi
    void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage);

    @PublicApi
    void onImageRecognized(ImageTracker tracker, ImageTarget target);

    @PublicApi
    void onImageTracked(ImageTracker tracker, ImageTarget target);

    @PublicApi
    void onImageLost(ImageTracker tracker, ImageTarget target);

    @PublicApi
    void onExtendedTrackingQualityChanged(ImageTracker tracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality);
}
