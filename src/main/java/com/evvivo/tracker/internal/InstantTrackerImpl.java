package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.CalledByNative;
import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackerScenePickingCallback;
import com.evvivo.tracker.InstantTrackingState;

/**
 * InstantTracker that passes its setters to the tracker manager and relays engine callbacks to the
 * single listener given at construction, always passing itself as the tracker.
 */
class InstantTrackerImpl implements InstantTracker{

    @NonNull
    private final TrackerManagerInternal a;

    @NonNull
    private final InstantTrackerListener b;

    InstantTrackerImpl(@NonNull TrackerManagerInternal trackerManager, @NonNull InstantTrackerListener listener){
        this.a = trackerManager;
        this.b = listener;
    }
    @Override
    public void setState(InstantTrackingState instantTrackingState){
        a.setState(this, instantTrackingState);
    }

    @Override
    public void setTrackingPlaneOrientation(float v) {
        a.setInstantTrackingPlaneOrientation(this, v);
    }

    @Override
    public void setDeviceHeightAboveGround(float v) {
        a.setDeviceHeightAboveGround(this, v);
    }

    @Override
    public void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> vector2, final InstantTrackerScenePickingCallback instantTrackerScenePickingCallback) {

        // Each call starts a new thread, so the callback runs off the caller's thread. Callers
        // must not assume it runs on the UI thread.
        new Thread() {
            @Override
            public void run() {
                Vector3<Float> vector = (Vector3<Float>) InstantTrackerImpl.this.a.convertScreenCoordinateToPointCloudCoordinate((float) vector2.x, (float) vector2.y);
                // Success needs all three components to be non-null. On failure the vector is
                // still passed to the callback, with null parts.
                boolean successful = vector.x != null && vector.y != null && vector.z != null;
                instantTrackerScenePickingCallback.onCompletion(successful, vector);
            }
        }.start();


    }

    @CalledByNative
    protected void changedState(int i){
        // i indexes InstantTrackingState.values(), so it must follow the enum's declaration order.
        // A value out of range throws ArrayIndexOutOfBoundsException.
        this.b.onStateChanged(this, InstantTrackingState.values()[i]);
    }

    @CalledByNative
    protected void updateInitialization(InitializePoseInternal initializePoseInternal){
        this.b.onInitializationPoseChanged(this, initializePoseInternal);
    }

    @CalledByNative
    protected void tracked(InstantTargetInternal instantTargetInternal){
        this.b.onTracked(this, instantTargetInternal);
    }

    @CalledByNative
    protected void startedTracking(){
        this.b.onTrackingStarted(this);
    }

    @CalledByNative
    protected void stoppedTracking(){
        this.b.onTrackingStopped(this);
    }
}
