/*
 * Maps a service name to a newly built tracking service. Every service gets the Android context
 * given at construction, and the camera service also gets the camera controller and startup
 * configuration.
 */
package com.evvivo.service.internal;

import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.TrackingService;
import com.evvivo.common.camera.internal.CameraController;
import com.evvivo.common.camera.internal.CameraService;
import com.evvivo.common.services.internal.ServiceFactory;
import com.evvivo.common.services.sensors.internal.DeviceMotionService;

/**
 * Factory that creates the internal services by name.
 */
public class InternalServiceFactory implements ServiceFactory {
	private final Context context;
	private NativeStartupConfiguration startupConfiguration;
	private final CameraController cameraController;

	public InternalServiceFactory(final Context context, final NativeStartupConfiguration startupConfiguration, final CameraController cameraController) {
		this.context = context;
		this.startupConfiguration = startupConfiguration;
		this.cameraController = cameraController;
	}

	@Override
	public TrackingService createService(final String serviceName) {
		// Matching is exact and case-sensitive. A null name throws NullPointerException from the
		// string switch, and an unknown name returns null, so callers must check the result.
		switch (serviceName) {
			case "device_motion":
				return new DeviceMotionService(context, null);
			case "camera":
				// The startup configuration is dereferenced here for its texture id, so a null
				// configuration only fails when "camera" is requested.
				return new CameraService(context, cameraController, startupConfiguration, startupConfiguration.getTextureId());

			default:
				return null;
		}
	}
}
