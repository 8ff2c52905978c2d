/*
 * Holds the listener list shared by the concrete trackers and sends each tracking event to every
 * registered listener in registration order. Subclasses supply destroyTracker and call the
 * protected notify methods from their own engine callbacks, passing themselves as the TrackerType
 * that listeners expect.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrackerInternal<TrackerType extends Tracker, ListenerType extends TrackerEventListener> implements Tracker<ListenerType> {
	/**
	 * Nothing here removes listeners or filters duplicates, so a listener registered twice is
	 * called twice per event.
	 */
	protected final List<ListenerType> mListeners	= new ArrayList<>();
	protected final TrackingType mTrackingType;

	protected BaseTrackerInternal(final TrackingType trackingType) {
		mTrackingType = trackingType;
	}

	protected abstract void destroyTracker();

	@Override
	public TrackingType getTrackingType() {
		return mTrackingType;
	}

	@Override
	public void registerTrackerEventListener(final ListenerType listener) {
		mListeners.add(listener);
	}

	/**
	 * The cast is unchecked because of erasure; it only matches the listener's expected type when
	 * the subclass also implements TrackerType.
	 */
	@SuppressWarnings("unchecked")
	protected void targetLost(final String targetName) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTargetLost((TrackerType)this, targetName);
		}
	}

	@SuppressWarnings("unchecked")
	protected void targetRecognized(final String targetName) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTargetRecognized((TrackerType)this, targetName);
		}
	}

	@SuppressWarnings("unchecked")
	protected void tracking(final RecognizedTarget tracking) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onTracking((TrackerType)this, tracking);
		}
	}

	@SuppressWarnings("unchecked")
	protected void updatedExtendedTrackingQuality(final String targetName, final int oldQuality, final int newQuality) {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onExtendedTrackingQualityUpdate((TrackerType)this, targetName, oldQuality, newQuality);
		}
	}
}
