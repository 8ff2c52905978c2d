package com.evvivo;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Startup configuration of the native SDK.
 * <p>
 * {@link EvvivoSDK#onCreate} is used to pass this object to the Evvivo SDK.
 */
public class NativeStartupConfiguration extends StartupConfiguration {

    /**
     * Starts empty, never null, so getRenderingAPI returns an empty list until setRenderingAPI is
     * called.
     */
    @NonNull
    private List<RenderSettings.RenderingAPI> mRenderingAPIs = new ArrayList<RenderSettings.RenderingAPI>();
    /**
     * Stays 0 until setTextureId is called.
     */
    private int mTextureId = 0;

    @Override
    public String getDefaultOrigin() {
        return ORIGIN_DEFAULT;
    }

    /**
     * To configure the order of preferred rendering APIs.
     *
     * @param apis the rendering APIs in order of preference
     * @throws IllegalArgumentException if apis is null
     */
    @PublicApi
    public void setRenderingAPI(RenderSettings.RenderingAPI... apis) {
        if (apis == null) {
            throw new IllegalArgumentException("RenderingAPI can not be null");
        }
        // Arrays.asList wraps the caller's array. The list is fixed-size, so add or remove on it
        // throws, and later writes to a passed array show through. A call with no arguments stores
        // an empty list.
        mRenderingAPIs = Arrays.asList(apis);
    }

    /**
     * To control this setting, please see: {@link #setRenderingAPI(RenderSettings.RenderingAPI...)}
     *
     * @return the choice of the rendering API
     */
    @NonNull
    @PublicApi
    public List<RenderSettings.RenderingAPI> getRenderingAPI() {
        // Hands out the stored list itself, not a copy.
        return mRenderingAPIs;
    }

    /**
     * To set the texture ID.
     *
     * @param id the id of the texture
     */
    @PublicApi
    public void setTextureId(int id) {
        mTextureId = id;
    }

    /**
     * To get the texture ID, see: {@link #setTextureId(int)}
     *
     * @return the id of the texture
     */
    @PublicApi
    public int getTextureId() {
        return mTextureId;
    }

    @Override
    public boolean isValidOrigin() {
        List<String> validOrigins = new ArrayList<String>();
        validOrigins.add(ORIGIN_UNITY);
        validOrigins.add(ORIGIN_DEFAULT);
        // Only the Unity and native origins pass, and a null origin always fails.
        return mOrigin != null && validOrigins.contains(mOrigin);
    }

    /**
     * The ID of the Evvivo Native framework.
     */
    @PublicApi
    public static final String ORIGIN_DEFAULT = "NATIVE_API";
    /**
     * The ID of the Evvivo Unity framework.
     */
    @PublicApi
    public static final String ORIGIN_UNITY = "UNITY";
}
