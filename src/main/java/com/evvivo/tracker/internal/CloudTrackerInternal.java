/*
 * Drives cloud image recognition. Construction asks the tracker manager for a cloud recognition
 * service; once it initializes, an image tracker is created on top of it and listeners are told
 * loading finished. One-shot and continuous recognition responses are serialized to JSON and
 * reparsed for listeners, while image tracker callbacks become name-based events.
 * continuousRecognitionInterval is the shared state: a non-null value means continuous recognition
 * was started and not explicitly stopped. Recognizing a target pauses recognition and losing one
 * restarts it with that interval, unless this handling was deactivated.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.CloudTrackerEventListener;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud tracker internal implementation.<br>
 * Forwards cloud recognition and image tracker events to the cloud tracker listeners.
 */
public class CloudTrackerInternal extends BaseTrackerInternal<CloudTracker, CloudTrackerEventListener> implements CloudTracker, ImageTrackerListener {
	private final String authenticationToken, collectionId;
	/**
	 * Holds the last interval passed to startContinuousRecognition, truncated to int, or null
	 * after stopContinuousRecognition. The pause, resume and target callbacks all check it.
	 */
	private Integer continuousRecognitionInterval = null;
	/**
	 * When true, recognizing a target stops continuous recognition and losing one restarts it.
	 * Nothing in this class sets it back to true once deactivateContinuousRecognitionHandling
	 * runs.
	 */
	private boolean continuousRecognitionEnabled = true;
	private TrackerManagerInternal trackerManager;
	private CloudRecognitionService cloudRecognitionService;
	private ImageTracker imageTracker;

	public CloudTrackerInternal(final TrackerManagerInternal trackerManager, final String token, final String collectionId, String[] extendedTargets) {
		super(TrackingType.Tracking_2D);
		this.authenticationToken = token;
		this.collectionId = collectionId;
		this.trackerManager = trackerManager;
		// onInitialized reads cloudRecognitionService, which is assigned only once this call
		// returns.
		this.cloudRecognitionService = this.trackerManager.createCloudRecognitionService(this.authenticationToken, this.collectionId, new CloudRecognitionServiceInitializationCallback() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				CloudTrackerInternal.this.errorLoading(errorMessage);
			}

			@Override
			public void onInitialized() {
				final ImageTrackerConfiguration imageTrackerConfiguration;
				if(extendedTargets != null && extendedTargets.length > 0) {
					imageTrackerConfiguration = new ImageTrackerConfiguration();
					imageTrackerConfiguration.setExtendedTargets(extendedTargets);
				} else {
					imageTrackerConfiguration = null;
				}
				// The image tracker takes its targets from the cloud service rather than a target
				// collection. Listeners hear that loading finished right after it is created,
				// since onTargetsLoaded does nothing.
				CloudTrackerInternal.this.imageTracker = CloudTrackerInternal.this.trackerManager.createImageTracker(CloudTrackerInternal.this.cloudRecognitionService, CloudTrackerInternal.this, imageTrackerConfiguration);
				trackerFinishedLoading();
			}
		});
	}

	/**
	 * Copies each string entry into nested objects under "targetInfo" and "metadata". For example,
	 * target info {name=a} with empty metadata yields targetInfo holding name "a" and an empty
	 * metadata object. A JSONException falls back to "{}".
	 */
	private String serializeResponse(final CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
		try{
			JSONObject recognitionResult = new JSONObject();
			JSONObject targetInfo = new JSONObject();
			for(Map.Entry<String, String> entry : cloudRecognitionServiceResponse.getTargetInformations().entrySet()) {
				targetInfo.put(entry.getKey(), entry.getValue());
			}
			JSONObject metaData = new JSONObject();
			for(Map.Entry<String, String> entry : cloudRecognitionServiceResponse.getMetadata().entrySet()) {
				metaData.put(entry.getKey(), entry.getValue());
			}
			recognitionResult.put("targetInfo", targetInfo);
			recognitionResult.put("metadata", metaData);
			return recognitionResult.toString();
		}catch (JSONException e) {
			return "{}";
		}
	}

	/**
	 * Only calls the service when an interval is stored, and leaves the interval intact so a later
	 * restart can reuse it.
	 */
	private void stopContinuousRecognitionIfActive() {
		if(continuousRecognitionInterval != null) {
			cloudRecognitionService.stopContinuousRecognition();
		}
	}

	/**
	 * Restarts through startContinuousRecognition, which stores the interval again. After
	 * startContinuousRecognition(2.7), the restart uses 2, because the stored value was truncated.
	 */
	private void restartContinuousRecognition() {
		if(continuousRecognitionInterval != null) {
			startContinuousRecognition(continuousRecognitionInterval);
		}
	}

	/* Stops an active continuous recognition while keeping its interval */
	public void pauseRecognition() {
		stopContinuousRecognitionIfActive();
	}

	/* Restarts continuous recognition with the last interval, if one was set */
	public void resumeRecognition() {
		restartContinuousRecognition();
	}

	/**
	 * The service reports the next possible time as an int, which is widened to double for
	 * listeners.
	 */
	protected void continuousInterruptionEncountered(final double interruptionInterval) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onRecognitionInterruption(this, interruptionInterval);
		}
	}

	@Override
	public void deactivateContinuousRecognitionHandling() {
		continuousRecognitionEnabled = false;
	}

	/**
	 * Releases only what was created; if the service never initialized, no image tracker exists to
	 * destroy.
	 */
	@Override
	protected void destroyTracker() {
		if(cloudRecognitionService != null) {
			trackerManager.destroyCloudRecognitionService(cloudRecognitionService);
		}
		if(imageTracker != null) {
			trackerManager.destroyImageTracker(this.imageTracker);
		}
	}

	protected void errorLoading(final String errorMessage) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTrackerLoadingError(this, errorMessage);
		}
	}

	@Override
	public String getAuthenticationToken() {
		return authenticationToken;
	}

	@Override
	public String getCollectionId() {
		return collectionId;
	}

	@Override
	public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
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
	public void onTargetsLoaded(ImageTracker tracker) {
	}

	/**
	 * Used by both one-shot and continuous recognition; unlike loading errors, the error code
	 * reaches listeners.
	 */
	protected void recognitionFailed(final int errorCode, final String errorMessage) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onRecognitionFailed(this, errorCode, errorMessage);
		}
	}

	/**
	 * Each call builds a new listener. A response passes through serializeResponse and
	 * trackingData, and an error goes to recognitionFailed. The stored continuous interval is not
	 * touched.
	 */
	@Override
	public void recognize() {
		CloudRecognitionServiceListener cloudRecognitionServiceListener = new CloudRecognitionServiceListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				CloudTrackerInternal.this.recognitionFailed(errorCode, errorMessage);
			}

			@Override
			public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
				CloudTrackerInternal.this.trackingData(cloudRecognitionServiceResponse.isRecognized(), serializeResponse(cloudRecognitionServiceResponse));
			}
		};
		cloudRecognitionService.recognize(cloudRecognitionServiceListener);
	}

	/**
	 * The service is started first and the interval stored afterwards, so a throwing service call
	 * records nothing. Calling this again replaces the stored interval.
	 */
	@Override
	public void startContinuousRecognition(final double interval) {
		ContinuousCloudRecognitionServiceInterruptionListener interruptionListener = new ContinuousCloudRecognitionServiceInterruptionListener() {
			@Override
			public void onInterruption(int nextPossibleContinuousRecognitionTime) {
				CloudTrackerInternal.this.continuousInterruptionEncountered(nextPossibleContinuousRecognitionTime);
			}
		};
		CloudRecognitionServiceListener listener = new CloudRecognitionServiceListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				CloudTrackerInternal.this.recognitionFailed(errorCode, errorMessage);
			}

			@Override
			public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
				CloudTrackerInternal.this.trackingData(cloudRecognitionServiceResponse.isRecognized(), serializeResponse(cloudRecognitionServiceResponse));
			}
		};
		cloudRecognitionService.startContinuousRecognition(interval, interruptionListener, listener);
		// The cast truncates toward zero; for example, 0.5 is stored as 0, which is non-null and
		// still counts as active.
		continuousRecognitionInterval = (int)interval;
	}

	/**
	 * Clearing the interval after stopping makes later target-lost events and resumeRecognition do
	 * nothing until continuous recognition is started again.
	 */
	@Override
	public void stopContinuousRecognition() {
		stopContinuousRecognitionIfActive();
		continuousRecognitionInterval = null;
	}

	@Override
	public void stopExtendedTracking() {
		trackerManager.stopExtendedTracking();
	}

	/**
	 * Runs for each lost image target, so one loss restarts continuous recognition even when other
	 * targets may still be tracked.
	 */
	@Override
	protected void targetLost(String targetName) {
		super.targetLost(targetName);
		// Listeners are notified before continuous recognition is restarted.
		if(continuousRecognitionEnabled) {
			restartContinuousRecognition();
		}
	}

	@Override
	protected void targetRecognized(String targetName) {
		super.targetRecognized(targetName);
		// While the target is tracked, continuous recognition is stopped; its interval is kept.
		if(continuousRecognitionEnabled) {
			stopContinuousRecognitionIfActive();
		}
	}

	protected void trackerFinishedLoading() {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTrackerFinishedLoading(this);
		}
	}

	/**
	 * The serialized string is parsed into a new JSONObject for listeners, and no listener is
	 * notified if parsing fails. The "{}" fallback from serializeResponse still parses, so
	 * listeners then get an empty object.
	 */
	protected void trackingData(final boolean targetSuccessfullyRecognized, final String recognitionResult) {
		try {
			JSONObject recognitionJSON = new JSONObject(recognitionResult);
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onRecognitionSuccessful(this, targetSuccessfullyRecognized, recognitionJSON);
			}
		}catch (JSONException e) {
			//JSONObject could not be created
		}
	}
}
