package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.util.Vector3;

@PublicApi
public interface InstantTrackerScenePickingCallback {

    /**
     * @param success whether a point was found; the point's parts are null otherwise
     */
    @PublicApi
    void onCompletion(boolean success, Vector3<Float> point);
}
