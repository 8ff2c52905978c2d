package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The SDK's part of the rendering, given to an {@link com.evvivo.rendering.ExternalRendering}.
 */
@PublicApi
public interface RenderExtension {
}
