package com.evvivo.rendering;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.rendering.RenderExtension;

/**
 * Rendering done by the app: the SDK hands it a {@link RenderExtension} once it is created.
 */
@PublicApi
public interface ExternalRendering {

    @PublicApi
    void onRenderExtensionCreated(RenderExtension renderExtension);
}
