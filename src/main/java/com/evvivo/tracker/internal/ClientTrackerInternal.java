/*
 * Puts either an image tracker or an object tracker behind one client tracker, chosen by the
 * tracking type. Construction asks the tracker manager to load the target collection. When loading
 * finishes, the matching engine tracker is created with this object as its listener, and its
 * callbacks become name-based events for client listeners. Collection and engine loading errors
 * both end in onErrorLoading. destroyTracker releases whichever resources were created.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.ClientTrackerEventListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

/**
 * Client tracker internal implementation.<br>
 * Forwards image and object tracker events to the client tracker listeners.
 */
public class ClientTrackerInternal extends BaseTrackerInternal<ClientTracker, ClientTrackerEventListener> implements ClientTracker, ImageTrackerListener, ObjectTrackerListener {
	private final String targetCollectionPath;
	private TrackerManagerInternal trackerManager;
	/**
	 * imageTracker and objectTracker stay null until the collection reports onFinish, and only the
	 * one matching mTrackingType is ever assigned.
	 */
	private ImageTracker imageTracker;
	private ObjectTracker objectTracker;
	private TargetCollectionResource targetCollection;

	public ClientTrackerInternal(final TrackerManagerInternal trackerManager, final TrackingType trackingType, final String targetCollectionPath, final String[] extendedTargets) {
		super(trackingType);
		this.targetCollectionPath	= targetCollectionPath;
		this.trackerManager			= trackerManager;
		// onFinish reads targetCollection, which is only assigned once
		// createTargetCollectionResource returns.
		this.targetCollection = this.trackerManager.createTargetCollectionResource(this.targetCollectionPath, new TargetCollectionResourceLoadingCallback() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				ClientTrackerInternal.this.errorLoading(errorMessage);

			}

			@Override
			public void onFinish() {
				// Tracking_2D selects an image tracker; every other tracking type goes to the
				// object tracker branch.
				if(ClientTrackerInternal.this.mTrackingType == TrackingType.Tracking_2D) {
					final ImageTrackerConfiguration imageTrackerConfiguration;
					// A configuration is built only when there is at least one extended target.
					// For example, null or an empty array passes a null configuration, while {"a"}
					// passes one whose extended targets are {"a"}.
					if(extendedTargets != null && extendedTargets.length > 0) {
						imageTrackerConfiguration = new ImageTrackerConfiguration();
						imageTrackerConfiguration.setExtendedTargets(extendedTargets);
					} else {
						imageTrackerConfiguration = null;
					}
					ClientTrackerInternal.this.imageTracker = ClientTrackerInternal.this.trackerManager.createImageTracker(ClientTrackerInternal.this.targetCollection, ClientTrackerInternal.this, imageTrackerConfiguration);
				} else {
					// Object trackers always get a null configuration, so extendedTargets has no
					// effect for them.
					ClientTrackerInternal.this.objectTracker = ClientTrackerInternal.this.trackerManager.createObjectTracker(ClientTrackerInternal.this.targetCollection, ClientTrackerInternal.this, null);
				}
			}
		});
	}

	/**
	 * Each resource is released only if it was created. Destroying before loading finished
	 * therefore releases just the target collection.
	 */
	@Override
	protected void destroyTracker() {
		if(this.targetCollection != null) {
			this.trackerManager.destroyTargetCollectionResource(this.targetCollection);
		}
		if(this.imageTracker != null) {
			this.trackerManager.destroyImageTracker(this.imageTracker);
		}
		if(this.objectTracker != null) {
			this.trackerManager.destroyObjectTracker(this.objectTracker);
		}
	}

	/**
	 * Used by the collection loading callback and both engine error callbacks. The error code is
	 * dropped, so only the message reaches listeners.
	 */
	protected void errorLoading(final String error) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onErrorLoading(this, error);
		}
	}

	@Override
	public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
		errorLoading(errorMessage);
	}

	@Override
	public void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage) {
		errorLoading(errorMessage);
	}

	@Override
	public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget trackable, int oldQuality, int newQuality) {
		updatedExtendedTrackingQuality(trackable.getName(), oldQuality, newQuality);
	}

	@Override
	public void onImageLost(ImageTracker imageTracker, ImageTarget trackable) {
		targetLost(trackable.getName());
	}

	@Override
	public void onImageRecognized(ImageTracker imageTracker, ImageTarget trackable) {
		targetRecognized(trackable.getName());
	}

	/**
	 * Copies the image target's matrices, distance and camera-frame position into a new
	 * RecognizedTarget on each call before notifying listeners.
	 */
	@Override
	public void onImageTracked(ImageTracker imageTracker, ImageTarget trackable) {
		RecognizedTarget recognizedTarget = new RecognizedTarget();
		recognizedTarget.setName(trackable.getName());
		recognizedTarget.setProjectionMatrix(trackable.getProjectionMatrix());
		recognizedTarget.setViewMatrix(trackable.getViewMatrix());
		recognizedTarget.setModelViewProjectionMatrix(trackable.getModelViewProjectionMatrix());
		recognizedTarget.setDistanceToTarget(trackable.getDistanceToTarget());
		recognizedTarget.setTargetPositionInCameraFrame(trackable.getTargetPositionInCameraFrame());
		tracking(recognizedTarget);
	}

	@Override
	public void onObjectLost(ObjectTracker objectTracker, ObjectTarget trackable) {
		targetLost(trackable.getName());
	}

	@Override
	public void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget trackable) {
		targetRecognized(trackable.getName());
	}

	/**
	 * Unlike the image path, no camera-frame position is set here, so that field keeps
	 * RecognizedTarget's own initial value.
	 */
	@Override
	public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget trackable) {
		RecognizedTarget recognizedTarget = new RecognizedTarget();
		recognizedTarget.setName(trackable.getName());
		recognizedTarget.setProjectionMatrix(trackable.getProjectionMatrix());
		recognizedTarget.setViewMatrix(trackable.getViewMatrix());
		recognizedTarget.setModelViewProjectionMatrix(trackable.getModelViewProjectionMatrix());
		// no distance is reported for object targets
		recognizedTarget.setDistanceToTarget(0);
		tracking(recognizedTarget);
	}

	/**
	 * Both load callbacks report the collection path given at construction, whatever the tracker
	 * argument is.
	 */
	@Override
	public void onTargetsLoaded(ImageTracker imageTracker) {
		trackerFinishedLoading(this.targetCollectionPath);
	}

	@Override
	public void onTargetsLoaded(ObjectTracker objectTracker) {
		trackerFinishedLoading(this.targetCollectionPath);
	}

	/**
	 * Delegates to the tracker manager rather than to this tracker's own engine tracker.
	 */
	@Override
	public void stopExtendedTracking() {
		trackerManager.stopExtendedTracking();
	}

	protected void trackerFinishedLoading(final String targetCollectionPath) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTrackerFinishedLoading(this, targetCollectionPath);
		}
	}
}
