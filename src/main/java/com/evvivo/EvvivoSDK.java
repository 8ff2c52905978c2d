package com.evvivo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.internal.EvvivoSDKInternal;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

/**
 * The central Evvivo SDK facade, providing access to the camera, plugin and tracker managers
 * and controlling the SDK lifecycle through onCreate, onDestroy, onResume and onPause.
 */
@PublicApi
public class EvvivoSDK {

    /**
     * Set once by a constructor. Every instance method forwards to it unchanged.
     */
    private final EvvivoSDKInternal _evvivoSDKInternal;


    /**
     * Create a new {@link EvvivoSDK} instance with an external renderer.
     *
     * @param externalRendering the {@link ExternalRendering} object to be used
     */
    @PublicApi
    public EvvivoSDK(final ExternalRendering externalRendering) {
        // The constructor chosen decides the rendering mode: here the renderer is external, while
        // the other constructor uses internal rendering.
        _evvivoSDKInternal = new EvvivoSDKInternal(externalRendering);
    }

    /**
     * Create a new {@link EvvivoSDK} instance with the internal renderer.
     *
     * @param rendering the {@link InternalRendering} object to be used
     */
    @PublicApi
    public EvvivoSDK(final InternalRendering rendering) {
        _evvivoSDKInternal = new EvvivoSDKInternal(rendering);
    }

    /**
     * Deletes the root cache directory.
     *
     * @param context context to delete the cache folder.
     */
    @PublicApi
    public static void deleteRootCacheDirectory(Context context) {
        // Static, so the cache directory can be removed without creating an SDK instance.
        EvvivoSDKInternal.deleteRootCacheDirectory(context);
    }

    /**
     * To get the PermissionManager. See: {@link PermissionManager}
     *
     * @return permission manager
     */
    @PublicApi
    public static PermissionManager getPermissionManager() {
        return EvvivoSDKInternal.getPermissionManager();
    }

    /**
     * To get the build information of the Evvivo SDK.
     *
     * @return the build information of the Evvivo SDK
     */
    @PublicApi
    public static SDKBuildInformation getSDKBuildInformation() {
        return EvvivoSDKInternal.getSDKBuildInformation();
    }

    /**
     * To get the version String of the Evvivo SDK.
     *
     * @return the version of the Evvivo SDK
     */
    @PublicApi
    public static String getSDKVersion() {
        return EvvivoSDKInternal.getSDKVersion();
    }

    /**
     * Static and needs no instance. All four arguments go through unchanged, and selectBiggest is
     * left for the internal side to interpret.
     */
    @PublicApi
    public static CameraSize resolveCameraResolution(@NonNull Context context, @NonNull final CameraSettings.CameraResolution cameraResolution, @NonNull final CameraSettings.CameraPosition cameraPosition, boolean selectBiggest) {
        return EvvivoSDKInternal.resolveCameraResolution(context, cameraResolution, cameraPosition, selectBiggest);
    }

    /**
     * To clear the cache.
     */
    @PublicApi
    public void clearCache() {
        // Acts on this instance, unlike the static deleteRootCacheDirectory.
        _evvivoSDKInternal.clearCache();
    }

    /**
     * To get the CameraManager object. It is used to configure the camera or read its settings, see: {@link CameraManager}
     *
     * @return the camera manager used by this SDK
     */
    @PublicApi
    public CameraManager getCameraManager() {
        return _evvivoSDKInternal.getCameraManager();
    }

    @PublicApi
    public PluginManager getPluginManager() {
        return _evvivoSDKInternal.getPluginManager();
    }

    @PublicApi
    public TrackerManager getTrackerManager() {
        return _evvivoSDKInternal.getTrackerManager();
    }

    /**
     * To get the version String of the Evvivo SDK.
     *
     * @return the version of the Evvivo SDK
     *
     * @deprecated use static method {@link EvvivoSDK#getSDKVersion} instead.
     */
    @PublicApi
    @Deprecated
    public String getVersion() {
        // Forwards to a different internal method than the static getSDKVersion does.
        return _evvivoSDKInternal.getVersion();
    }

    /**
     * This Method is used to enter the SDK lifecycle.
     *
     * @param context      the activity context
     * @param appContext   the application context
     * @param configuration the native startup configuration
     */
    @PublicApi
    public void onCreate(final Context context, final Context appContext, final NativeStartupConfiguration configuration) {
        // The configuration object is handed over as passed, including its rendering API list and
        // texture ID. Later changes to it are not copied here.
        _evvivoSDKInternal.onCreate(context, appContext, configuration);
    }

    /**
     * This Method is used to leave the SDK lifecycle.
     */
    @PublicApi
    public void onDestroy() {
        // Ends the lifecycle that onCreate entered.
        _evvivoSDKInternal.onDestroy();
    }

    /**
     * This Method is used to keep the SDK lifecycle on pause.
     */
    @PublicApi
    public void onPause() {
        _evvivoSDKInternal.onPause();
    }

    /**
     * This Method is used to exit the pause state and continue with the running SDK lifecycle.
     */
    @PublicApi
    public void onResume() {
        _evvivoSDKInternal.onResume();
    }

    /**
     * To set up a {@link RenderSurfaceView} with the {@link EvvivoSDK}.
     *
     * @return the render view
     */
    @PublicApi
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        // Forwards to the internal instance, which decides which view is returned.
        return _evvivoSDKInternal.setupEvvivoGLSurfaceView();
    }
}
