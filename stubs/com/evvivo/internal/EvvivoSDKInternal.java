/*
 * Stand-in for the AR SDK's seam to its native engine (the engine isn't rebuilt here). The engine
 * checks the configuration's licence key at onCreate; this stand-in refuses every key, so after
 * onCreate it tracks nothing: its tracker manager (StandInTrackerManager) reports the refusal when
 * a target collection is loaded and creates no tracker. It starts no camera and renders nothing:
 * during onCreate it hands an ExternalRendering a RenderExtension, so the screen stays open.
 */
package com.evvivo.internal;

import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.internal.CameraManagerImpl;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

public class EvvivoSDKInternal {

    private static final PermissionManager PERMISSION_MANAGER = new PermissionManager() {
    };

    /**
     * Null when the SDK renders internally.
     */
    private final ExternalRendering externalRendering;
    /**
     * Opens no camera, so it keeps giving its fallback values.
     */
    private final CameraManagerImpl cameraManager = new CameraManagerImpl();
    private final PluginManager pluginManager = new PluginManager() {
    };
    /**
     * Created by onCreate, which refuses the licence key.
     */
    private TrackerManager trackerManager;

    public EvvivoSDKInternal(ExternalRendering externalRendering) {
        this.externalRendering = externalRendering;
    }

    public EvvivoSDKInternal(InternalRendering internalRendering) {
        this.externalRendering = null;
    }

    /**
     * Nothing to delete: without the engine nothing is cached.
     */
    public static void deleteRootCacheDirectory(Context context) {
    }

    public static PermissionManager getPermissionManager() {
        return PERMISSION_MANAGER;
    }

    /**
     * @return null: there is no native build to describe
     */
    public static SDKBuildInformation getSDKBuildInformation() {
        return null;
    }

    /**
     * @return null: there is no native engine with a version
     */
    public static String getSDKVersion() {
        return null;
    }

    public static CameraSize resolveCameraResolution(Context context, CameraSettings.CameraResolution cameraResolution, CameraSettings.CameraPosition cameraPosition, boolean selectBiggest) {
        return CameraUtils.getCameraSize(context, cameraResolution, cameraPosition, selectBiggest);
    }

    /**
     * Nothing to clear: without the engine nothing is cached.
     */
    public void clearCache() {
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public String getVersion() {
        return getSDKVersion();
    }

    public void onCreate(Context context, Context appContext, NativeStartupConfiguration configuration) {
        trackerManager = new StandInTrackerManager();
        if (externalRendering != null) {
            externalRendering.onRenderExtensionCreated(new RenderExtension() {
            });
        }
    }

    /**
     * Nothing runs, so there is nothing to stop, pause or resume.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * @return null: the stand-in renders nothing, so it has no view of its own
     */
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        return null;
    }
}
