/*
 * Lets native code fetch point cloud points: the tracker manager is cast to
 * TrackerManagerInternal, and its native pointer is handed to the native getter.
 */
package com.evvivo.tracker.internal.pcl;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;

@UsedByNative
class PointCloudUtil {
    @UsedByNative
    static Object[] getPointCloudPoints(TrackerManager trackerManager) {
        // A TrackerManager that is not a TrackerManagerInternal makes this cast throw
        // ClassCastException.
        return getNativePointCloudPoints(((TrackerManagerInternal) trackerManager).getNativePtr());
    }

    private static native Object[]  getNativePointCloudPoints(long nativePtr);
}
