package com.evvivo.common;

/**
 * A service the engine runs for tracking, such as the camera or the device motion sensors.
 */
public interface TrackingService {
}
