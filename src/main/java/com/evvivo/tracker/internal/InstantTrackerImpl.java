/*
 * Connects one instant tracker to a TrackerManagerInternal and an InstantTrackerListener. The
 * public setters forward each setting to the manager and pass this tracker along with the value.
 * Native code calls the @CalledByNative methods, which relay state changes, initialization poses,
 * tracked targets and tracking start and stop to the listener, again with this tracker as the
 * source. Screen-to-point-cloud picking runs the manager's conversion on a new thread and reports
 * through a callback the caller supplies.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.CalledByNative;
import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackerScenePickingCallback;
import com.evvivo.tracker.InstantTrackingState;

class InstantTrackerImpl implements InstantTracker{

    @NonNull
    private final TrackerManagerInternal trackerManager;

    @NonNull
    private final InstantTrackerListener listener;

    InstantTrackerImpl(@NonNull TrackerManagerInternal trackerManager, @NonNull InstantTrackerListener listener){
        this.trackerManager = trackerManager;
        this.listener = listener;
    }
    @Override
    public void setState(InstantTrackingState instantTrackingState){
        trackerManager.setState(this, instantTrackingState);
    }

    @Override
    public void setTrackingPlaneOrientation(float trackingPlaneOrientation) {
        trackerManager.setInstantTrackingPlaneOrientation(this, trackingPlaneOrientation);
    }

    @Override
    public void setDeviceHeightAboveGround(float deviceHeightAboveGround) {
        trackerManager.setDeviceHeightAboveGround(this, deviceHeightAboveGround);
    }

    @Override
    public void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> screenCoordinate, final InstantTrackerScenePickingCallback instantTrackerScenePickingCallback) {

        // Each call starts its own thread, so the conversion never blocks the caller and several
        // picks can run at once; nothing joins or reuses these threads.
        new Thread() {
            @Override
            public void run() {
                Vector3<Float> vector = (Vector3<Float>) InstantTrackerImpl.this.trackerManager.convertScreenCoordinateToPointCloudCoordinate(screenCoordinate.x, screenCoordinate.y);
                // A pick counts as successful only when all three components are non-null; a
                // vector with a null z is reported as a failure but is still handed to the
                // callback.
                boolean successful = vector.x != null && vector.y != null && vector.z != null;
                // onCompletion runs on this worker thread, not the caller's, so a callback that
                // touches views must switch to the main thread itself.
                instantTrackerScenePickingCallback.onCompletion(successful, vector);
            }
        }.start();


    }

    @CalledByNative
    protected void changedState(int stateIndex){
        // stateIndex indexes InstantTrackingState.values(), so it must follow the enum's declaration order.
        // A value out of range throws ArrayIndexOutOfBoundsException.
        this.listener.onStateChanged(this, InstantTrackingState.values()[stateIndex]);
    }

    @CalledByNative
    protected void updateInitialization(InitializePoseInternal initializePoseInternal){
        this.listener.onInitializationPoseChanged(this, initializePoseInternal);
    }

    @CalledByNative
    protected void tracked(InstantTargetInternal instantTargetInternal){
        this.listener.onTracked(this, instantTargetInternal);
    }

    @CalledByNative
    protected void startedTracking(){
        this.listener.onTrackingStarted(this);
    }

    @CalledByNative
    protected void stoppedTracking(){
        this.listener.onTrackingStopped(this);
    }
}
