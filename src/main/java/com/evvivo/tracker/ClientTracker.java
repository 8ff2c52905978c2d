package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Tracks the targets of a local target collection.
 */
@PublicApi
public interface ClientTracker extends Tracker<ClientTrackerEventListener> {

    @PublicApi
    void stopExtendedTracking();
}
