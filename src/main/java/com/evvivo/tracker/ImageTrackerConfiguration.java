package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.PublicApi;

import java.util.HashMap;

/**
 * Configuration class for an image tracker.
 */
@PublicApi
public final class ImageTrackerConfiguration {
	@PublicApi
	public enum ImageRecognitionRangeExtension {
		@PublicApi
		ON,
		@PublicApi
		OFF,
		@PublicApi
		AUTO
	}
	/**
	 * Defaults to AUTO. The setter rejects null, so the getter never returns null.
	 */
	@NonNull
	private ImageRecognitionRangeExtension mImageRecognitionRangeExtension		= ImageRecognitionRangeExtension.AUTO;
	/**
	 * Defaults allow one target at a time with a threshold of 10. The setters enforce at least 1
	 * and at least 0 respectively.
	 */
	private int mMaximumNumberOfConcurrentlyTrackableTargets					= 1;
	private int mDistanceChangedThreshold										= 10;
	@NonNull
	private HashMap<String, Integer> mPhysicalTargetImageHeights				= new HashMap<>();
	@Nullable
	private String[] mExtendedTargets											= null;

	@PublicApi
	public ImageTrackerConfiguration() {}

	/**
	 * Returns the threshold by which the distance to a target has to change.
	 */
	@PublicApi
	public int getDistanceChangedThreshold() {
		return mDistanceChangedThreshold;
	}

	/** Returns the list of targets that shall be added to the extended tracking set. */
	@Nullable
	@PublicApi
	public String[] getExtendedTargets() {
		return mExtendedTargets;
	}

	/**
	 * Returns the rule determining whether or not image recognition range extension
	 * is to be applied.
	 */
	@NonNull
	@PublicApi
	public ImageRecognitionRangeExtension getImageRecognitionRangeExtension() {
		return mImageRecognitionRangeExtension;
	}

	/** Returns the maximum number of concurrently trackable targets. */
	@PublicApi
	public int getMaximumNumberOfConcurrentlyTrackableTargets() {
		return mMaximumNumberOfConcurrentlyTrackableTargets;
	}

	/**
	 * Returns a dictionary of physical target image heights for each target.
	 */
	@NonNull
	@PublicApi
	public HashMap<String, Integer> getPhysicalTargetImageHeights() {
		return mPhysicalTargetImageHeights;
	}

	/**
	 * Sets the threshold by which the distance to a target has to change.
	 *
	 * @param distanceChangedThreshold (default=10), may not be negative
	 */
	@PublicApi
	public void setDistanceChangedThreshold(final int distanceChangedThreshold) {
		// Zero is allowed; only negative values are rejected.
		if (distanceChangedThreshold < 0) {
			throw new IllegalArgumentException("distanceChangedThreshold has to be greater or equal than 0.");
		}
		mDistanceChangedThreshold = distanceChangedThreshold;
	}

	/**
	 * Specifies the list of targets that shall be added to the extended tracking set.
	 * @param extendedTargets list of target ids
	 */
	@PublicApi
	public void setExtendedTargets(@Nullable final String[] extendedTargets) {
		// The array is stored by reference without checks, so null, empty and duplicate ids are
		// all accepted.
		mExtendedTargets = extendedTargets;
	}

	/**
	 * Sets the rule determining whether or not image recognition range extension is to be applied.<br/>
	 * <br/>
	 * @param imageRecognitionRangeExtension {@link ImageRecognitionRangeExtension}
	 */
	@PublicApi
	public void setImageRecognitionRangeExtension(final @Nullable ImageRecognitionRangeExtension imageRecognitionRangeExtension) {
		// Null is rejected despite the Nullable annotation, which keeps
		// getImageRecognitionRangeExtension non-null.
		if (imageRecognitionRangeExtension == null) {
			throw new IllegalArgumentException("imageRecognitionRangeExtension may not be null");
		}
		mImageRecognitionRangeExtension = imageRecognitionRangeExtension;
	}

	/**
	 * Sets the maximum number of concurrently trackable targets.
	 * @param maximumNumberOfConcurrentlyTrackableTargets (default=1)
	 */
	@PublicApi
	public void setMaximumNumberOfConcurrentlyTrackableTargets(final int maximumNumberOfConcurrentlyTrackableTargets) {
		// Only the lower bound is checked; no upper limit is enforced here.
		if (maximumNumberOfConcurrentlyTrackableTargets < 1) {
			throw new IllegalArgumentException("MaximumNumberOfConcurrentlyTrackableTargets has to be at least 1.");
		}

		mMaximumNumberOfConcurrentlyTrackableTargets = maximumNumberOfConcurrentlyTrackableTargets;
	}

	/**
	 * Sets a dictionary of physical target image heights for each target.
	 *
	 * @param physicalTargetImageHeights heights keyed by target name, may not be null
	 */
	@PublicApi
	public void setPhysicalTargetImageHeights(final @Nullable HashMap<String, Integer> physicalTargetImageHeights) {
		// Null is rejected so the getter can stay NonNull. Values inside the map, including null
		// heights, are not checked.
		if (physicalTargetImageHeights == null) {
			throw new IllegalArgumentException("physicalTargetImageHeights may not be null");
		}
		mPhysicalTargetImageHeights = physicalTargetImageHeights;
	}
}
