package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Told on the main thread how the loading of a {@link TargetCollectionResource} ended.
 */
@PublicApi
public interface TargetCollectionResourceLoadingCallback {

    @PublicApi
    void onFinish();

    @PublicApi
    void onError(int errorCode, String errorMessage);
}
