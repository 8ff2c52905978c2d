package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Rendering settings.
 */
@PublicApi
public class RenderSettings {

    /**
     * A rendering API the SDK may use, see
     * {@link com.evvivo.NativeStartupConfiguration#setRenderingAPI(RenderingAPI...)}.
     */
    @PublicApi
    public enum RenderingAPI {
    }
}
