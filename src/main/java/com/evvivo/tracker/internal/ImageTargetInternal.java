/*
 * Java side of a natively backed image target: the constructor creates the native counterpart, and
 * the getters expose fields that this class never assigns apart from the distance listener.
 * getDistanceToImageTarget combines the two targets' view matrices and the destination's physical
 * image height in one native calculation.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.ExportedApi;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.util.Vector2;
import com.evvivo.tracker.ImageTarget;

/**
 * Internal ImageTarget wrapper
 */
@ExportedApi
public class ImageTargetInternal extends BaseTargetInternal implements NativeBinding, ImageTarget{

    /**
     * Apart from mDistanceBetweenTargetsListener, none of these fields is assigned in this class;
     * each getter returns whatever the field holds at the time, including null or zero.
     */
    @ExportedApi
    private String mName;
    @ExportedApi
    private long mUniqueId;
    @ExportedApi
    private long nativePtr;
    @ExportedApi
    private ImageTarget.OnDistanceBetweenTargetsListener mDistanceBetweenTargetsListener;
    @ExportedApi
    private int mDistanceToTarget;
    @ExportedApi
    private Rectangle mTargetPositionInCameraFrame;
    @ExportedApi
    private int mPhysicalTargetImageHeight;
    @ExportedApi
    private Vector2<Float> mTargetScale;

    /**
     * Creates the native counterpart
     */
    @ExportedApi
    public ImageTargetInternal(){
        // Runs on every construction, so each instance gets its own native counterpart as soon as
        // it exists.
        createNative();
    }


    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    private native float calculateRealWorldDistanceBetweenMatrix4Origins(float[] srcViewMatrix, float[] dstViewMatrix, float dstImageTargetHeight);

    @Override
    public float getDistanceToImageTarget(ImageTarget dstImageTarget) {
        // A null destination is rejected before any native work, and passing this same object
        // returns 0 without reading either view matrix.
        if (dstImageTarget == null){
            throw new IllegalArgumentException("ImageTarget may not be null!");
        }
        if (this == dstImageTarget){
            return 0.0f;
        }
        // The destination's own physical image height scales the distance.
        return calculateRealWorldDistanceBetweenMatrix4Origins(this.getViewMatrix(), dstImageTarget.getViewMatrix(), dstImageTarget.getPhysicalTargetImageHeight());
    }

    @Override
    public int getDistanceToTarget() {
        return mDistanceToTarget;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }


    @Override
    public OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener() {
        return mDistanceBetweenTargetsListener;
    }

    @Override
    public int getPhysicalTargetImageHeight() {
        return mPhysicalTargetImageHeight;
    }

    @Override
    public Rectangle getTargetPositionInCameraFrame() {
        return mTargetPositionInCameraFrame;
    }

    @Override
    public Vector2<Float> getTargetScale() {
        return mTargetScale;
    }

    @Override
    public long getUniqueId() {
        return mUniqueId;
    }

    @Override
    public void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener listener) {
        // Stores the listener without any native call; passing null clears it.
        this.mDistanceBetweenTargetsListener = listener;
    }
}
