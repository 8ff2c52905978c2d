package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * An object target of a target collection, as recognised or tracked.
 */
@PublicApi
public interface ObjectTarget {

    @PublicApi
    String getName();

    @PublicApi
    float[] getViewMatrix();

    @PublicApi
    float[] getProjectionMatrix();

    @PublicApi
    float[] getModelViewProjectionMatrix();
}
