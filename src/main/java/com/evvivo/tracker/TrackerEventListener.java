/*
 * Base of the deprecated tracker listeners: targets are named by string on recognition, loss and
 * quality changes, while tracking updates carry a RecognizedTarget.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.tracking.RecognizedTarget;

/**
 * Told about the targets of a tracker of type T.
 */
@PublicApi
public interface TrackerEventListener<T> {

    @PublicApi
    void onTargetRecognized(T tracker, String targetName);

    @PublicApi
    void onTracking(T tracker, RecognizedTarget recognizedTarget);

    @PublicApi
    void onTargetLost(T tracker, String targetName);

    /**
     * Quality arrives as old and new int values.
     */
    @PublicApi
    void onExtendedTrackingQualityUpdate(T tracker, String targetName, int oldTrackingQuality, int newTrackingQuality);
}
