package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Neither setter validates its input, so any float is stored. This includes negative heights, NaN,
 * and orientations other than the 0 and 90 constants.
 */
@PublicApi
public final class InstantTrackerConfiguration {
	/** Constant to set the target plane orientation to horizontal. */
	@PublicApi
	public static final float TRACKING_PLANE_ORIENTATION_HORIZONTAL		= 0.0f;
	/** Constant to set the target plane orientation to vertical. */
	@PublicApi
	public static final float TRACKING_PLANE_ORIENTATION_VERTICAL		= 90.0f;

	private float mTrackingPlaneOrientation								= TRACKING_PLANE_ORIENTATION_HORIZONTAL;
	/**
	 * The default height is 1.4; the code attaches no unit to it.
	 */
	private float mDeviceHeightAboveGround								= 1.4f;

	@PublicApi
	public InstantTrackerConfiguration() {}

	/**
	 * Returns the approximate height of the device above the ground.
	 */
	@PublicApi
	public float getDeviceHeightAboveGround() {
		return mDeviceHeightAboveGround;
	}

	/**
	 * Defines the orientation of the detected tracking plane.<br>
	 * @return <code>TRACKING_PLANE_ORIENTATION_HORIZONTAL</code> or <code>TRACKING_PLANE_ORIENTATION_VERTICAL</code>
	 */
	@PublicApi
	public float getTrackingPlaneOrientation() {
		return mTrackingPlaneOrientation;
	}

	/**
	 * Sets the approximate height of the device above the ground.
	 */
	@PublicApi
	public void setDeviceHeightAboveGround(final float deviceHeightAboveGround) {
		mDeviceHeightAboveGround = deviceHeightAboveGround;
	}

	/**
	 * Defines the orientation of the detected tracking plane.<br>
	 * @param trackingPlaneOrientation <code>TRACKING_PLANE_ORIENTATION_HORIZONTAL</code> or <code>TRACKING_PLANE_ORIENTATION_VERTICAL</code>
	 */
	@PublicApi
	public void setTrackingPlaneOrientation(final float trackingPlaneOrientation) {
		// The value is not limited to TRACKING_PLANE_ORIENTATION_HORIZONTAL or
		// TRACKING_PLANE_ORIENTATION_VERTICAL.
		mTrackingPlaneOrientation = trackingPlaneOrientation;
	}
}
