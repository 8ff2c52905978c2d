/*
 * Exposes a recognised or tracked image target: identity, distance, its rectangle in the camera
 * frame, scale and three matrices, plus a slot for one listener of distances between targets.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.util.Vector2;

/**
 * An image target of a target collection, as recognised or tracked.
 */
@PublicApi
public interface ImageTarget {

    /**
     * Told about the distances between this target and others.
     */
    @PublicApi
    interface OnDistanceBetweenTargetsListener {
    }

    @PublicApi
    String getName();

    @PublicApi
    long getUniqueId();

    @PublicApi
    long getNativePtr();

    @PublicApi
    int getDistanceToTarget();

    /**
     * Distance to another target is a float, while getDistanceToTarget returns an int.
     */
    @PublicApi
    float getDistanceToImageTarget(ImageTarget imageTarget);

    @PublicApi
    int getPhysicalTargetImageHeight();

    @PublicApi
    Rectangle getTargetPositionInCameraFrame();

    @PublicApi
    Vector2<Float> getTargetScale();

    @PublicApi
    float[] getViewMatrix();

    @PublicApi
    float[] getProjectionMatrix();

    @PublicApi
    float[] getModelViewProjectionMatrix();

    @PublicApi
    OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener();

    /**
     * getOnDistanceBetweenTargetsListener reads back the listener set here.
     */
    @PublicApi
    void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener listener);
}
