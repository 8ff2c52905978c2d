/*
 * Renaming the fields or removing the no-argument constructor breaks native access, as both are
 * exported by name; the getters here only read the matrices.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.ExportedApi;

/**
 * The matrices of a recognised target, written by native code.
 */
@ExportedApi
public abstract class BaseTargetInternal {

    @ExportedApi
    protected float[] mViewMatrix;
    @ExportedApi
    protected float[] mProjectionMatrix;
    @ExportedApi
    protected float[] mModelViewProjectionMatrix;

    @ExportedApi
    public BaseTargetInternal() {
    }

    /**
     * The getters return the stored arrays themselves, not copies.
     */
    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    public float[] getModelViewProjectionMatrix() {
        return mModelViewProjectionMatrix;
    }
}
