package fr.solrivo.smartguide.utils.evvivo;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The AR view: an OpenGL ES 2 surface drawn by a {@link GLRenderer} whenever a {@link Driver} asks
 * for a frame.
 */
public class CustomSurfaceView extends GLSurfaceView {

    public CustomSurfaceView(Context context, GLRenderer renderer) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
