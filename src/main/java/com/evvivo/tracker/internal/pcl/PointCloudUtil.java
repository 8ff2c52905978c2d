package com.evvivo.tracker.internal.pcl;

import com.evvivo.common.annotations.internal.a;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;

@a
class PointCloudUtil {
    @a
    static Object[] getPointCloudPoints(TrackerManager trackerManager) {
        // The cast requires a TrackerManagerInternal. Any other TrackerManager throws
        // ClassCastException.
        return getNativePointCloudPoints(((TrackerManagerInternal) trackerManager).getNativePtr());
    }

    private static native Object[]  getNativePointCloudPoints(long nativePtr);
}
