package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The GL view the SDK renders into when it renders internally.
 */
@PublicApi
public class RenderSurfaceView extends GLSurfaceView {

    public RenderSurfaceView(Context context) {
        super(context);
    }
}
