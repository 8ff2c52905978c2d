package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.util.Vector2;

/**
 * Tracks the scene from a plane, without a target collection.
 */
@PublicApi
public interface InstantTracker {

    @PublicApi
    void setState(InstantTrackingState state);

    @PublicApi
    void setTrackingPlaneOrientation(float trackingPlaneOrientation);

    @PublicApi
    void setDeviceHeightAboveGround(float deviceHeightAboveGround);

    /**
     * Finds the point of the point cloud under a screen coordinate; the callback runs on another
     * thread.
     */
    @PublicApi
    void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> screenCoordinate, InstantTrackerScenePickingCallback callback);
}
