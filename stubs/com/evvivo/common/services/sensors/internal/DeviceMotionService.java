/*
 * Stand-in for the AR SDK engine's device motion service (the native engine isn't rebuilt here).
 * The engine would read the motion sensors for tracking; the stand-in engine tracks nothing, so
 * the service reads none.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.os.Handler;

import com.evvivo.common.TrackingService;

public class DeviceMotionService implements TrackingService {

    /**
     * @param handler the handler the sensor events would arrive on, null for the main thread
     */
    public DeviceMotionService(Context context, Handler handler) {
    }
}
