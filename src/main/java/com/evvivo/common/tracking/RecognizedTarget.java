/*
 * Holds one tracked target's name, matrices, distance and rectangle in the camera frame for the
 * deprecated listeners; each field has its own setter, and no getters are declared here.
 */
package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A tracked target as the deprecated tracker listeners receive it.
 */
@PublicApi
public class RecognizedTarget {
    private String mName;
    private float[] mProjectionMatrix;
    private float[] mViewMatrix;
    private float[] mModelViewProjectionMatrix;
    private int mDistanceToTarget;
    private Rectangle mTargetPositionInCameraFrame;

    public void setName(String name) {
        mName = name;
    }

    /**
     * The matrix setters store the array reference as given, so later changes to the caller's
     * array show through.
     */
    public void setProjectionMatrix(float[] projectionMatrix) {
        mProjectionMatrix = projectionMatrix;
    }

    public void setViewMatrix(float[] viewMatrix) {
        mViewMatrix = viewMatrix;
    }

    public void setModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
        mModelViewProjectionMatrix = modelViewProjectionMatrix;
    }

    /**
     * Distance is an int here, as in ImageTarget.getDistanceToTarget.
     */
    public void setDistanceToTarget(int distanceToTarget) {
        mDistanceToTarget = distanceToTarget;
    }

    public void setTargetPositionInCameraFrame(Rectangle targetPositionInCameraFrame) {
        mTargetPositionInCameraFrame = targetPositionInCameraFrame;
    }
}
