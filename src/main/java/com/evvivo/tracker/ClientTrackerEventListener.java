/*
 * Adds loading outcomes to the deprecated ClientTracker listener: finished, with the collection
 * path, or failed, with an error message.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ClientTrackerEventListener extends TrackerEventListener<ClientTracker> {

    @PublicApi
    void onTrackerFinishedLoading(ClientTracker tracker, String targetCollectionPath);

    @PublicApi
    void onErrorLoading(ClientTracker tracker, String errorMessage);
}
