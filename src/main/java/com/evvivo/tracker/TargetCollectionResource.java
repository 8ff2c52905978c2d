package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A target collection (.wtc file) loaded from a URL.
 */
@PublicApi
public interface TargetCollectionResource {

    @PublicApi
    String getURL();

    @PublicApi
    boolean isLoading();

    @PublicApi
    void cancel();
}
