package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A tracker of the deprecated tracker API, with listeners of type L.
 */
@PublicApi
public interface Tracker<L> {

    @PublicApi
    enum TrackingType {
        @PublicApi
        Tracking_2D,
        @PublicApi
        Tracking_3D
    }

    @PublicApi
    TrackingType getTrackingType();

    @PublicApi
    void registerTrackerEventListener(L listener);
}
