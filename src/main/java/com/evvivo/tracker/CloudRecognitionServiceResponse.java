package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

import java.util.HashMap;

/**
 * Holds the response of the cloud recognition service
 *
 */
@PublicApi
public final class CloudRecognitionServiceResponse {
	private boolean mRecognized;
	private HashMap<String, String> mTargetInformations;
	private HashMap<String, String> mMetadata;

	@PublicApi
	public CloudRecognitionServiceResponse(boolean recognized, HashMap<String, String> targetInformations, HashMap<String, String> metadata) {
		mRecognized			= recognized;
		mTargetInformations	= targetInformations;
		mMetadata			= metadata;
	}

	/**
	 * Returns metadata
	 */
	@PublicApi
	public HashMap<String, String> getMetadata() {
		return mMetadata;
	}

	/**
	 * Returns informations retrieved of recognized target
	 */
	@PublicApi
	public HashMap<String, String> getTargetInformations() {
		return mTargetInformations;
	}

	/** Indicates success of recognition. */
	@PublicApi
	public boolean isRecognized() {
		return mRecognized;
	}

}
