/*
 * Receives callbacks from native code for one object tracker and forwards each to the
 * ObjectTrackerListener given at construction, passing itself as the tracker. The callbacks cover
 * targets loaded, a load failure, and the recognition, tracking and loss of an object target.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.CalledByNative;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

class ObjectTrackerImpl implements ObjectTracker {
    private TrackerManagerInternal trackerManager;
    private TargetCollectionResource targetCollection;
    private ObjectTrackerListener listener;
    ObjectTrackerImpl(TrackerManagerInternal trackerManager, TargetCollectionResource targetCollection, ObjectTrackerListener listener, Object options){
        this.trackerManager = trackerManager;
        this.targetCollection = targetCollection;
        this.listener = listener;
    }

    @CalledByNative
    protected void trackerInitialized() {
        this.listener.onTargetsLoaded(this);
    }

    @CalledByNative
    protected void trackerFailed(String errorMessage) {
        // Native code supplies only a message, so every load failure reaches the listener with
        // this same fixed code 1220 and that message.
        int errorCodeUnkownError = 1220;
        this.listener.onErrorLoadingTargets(this,errorCodeUnkownError,errorMessage);
    }

    @CalledByNative
    protected void tracking(ObjectTarget objectTarget) {
        this.listener.onObjectTracked(this,objectTarget);
    }

    @CalledByNative
    protected void targetRecognized(ObjectTarget objectTarget) {
        this.listener.onObjectRecognized(this,objectTarget);
    }

    @CalledByNative
    protected void targetLost(ObjectTarget objectTarget) {
        this.listener.onObjectLost(this,objectTarget);
    }

}
