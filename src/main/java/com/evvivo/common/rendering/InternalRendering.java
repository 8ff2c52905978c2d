package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Rendering done by the SDK in its own {@link RenderSurfaceView}.
 */
@PublicApi
public interface InternalRendering {
}
