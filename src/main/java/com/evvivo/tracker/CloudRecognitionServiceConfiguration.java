package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.ExportedApi;
import com.evvivo.common.annotations.internal.PublicApi;

/**
 *          Configuration class for the cloud recognition service.
 */
@PublicApi
@ExportedApi
public final class CloudRecognitionServiceConfiguration {

	/**
	 *          String to use the Americas server
	 */
	@PublicApi
	@ExportedApi
	public static final String SERVER_URL_AMERICAS	= "americas";
	/**
	 *          String to use the Europe server
	 */
	@PublicApi
	@ExportedApi
	public static final String SERVER_URL_EUROPE	= "europe";

	/**
	 * This defaults to the Europe server. The setter rejects null, so the getter never returns
	 * null.
	 */
	@NonNull
	private String mcloudRecognitionServerURL		= SERVER_URL_EUROPE;

	@PublicApi
	public CloudRecognitionServiceConfiguration() {}

	@NonNull
	@PublicApi
	public String getcloudRecognitionServerURL() {
		return mcloudRecognitionServerURL;
	}

	/**
	 *          Sets the URL of the server to be used for cloud recognition.<br/>
	 *          <ul>
	 *          <li>{@link #SERVER_URL_EUROPE}</li>
	 *          <li>{@link #SERVER_URL_AMERICAS}</li>
	 *          </ul>
	 */
	@PublicApi
	public void setCloudRecognitionServerURL(@Nullable final String cloudRecognitionServerURL) {
		// Null is rejected at runtime despite the Nullable annotation, which keeps the field
		// non-null. Any other string is stored unchecked, not just the two constants.
		if (cloudRecognitionServerURL == null) {
			throw new IllegalArgumentException("Parameter cloudRecognitionServerURL may not be null.");
		}
		mcloudRecognitionServerURL = cloudRecognitionServerURL;
	}
}
