package fr.solrivo.smartguide.utils.evvivo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.RenderExtension;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the AR view. It holds the SDK's render extension, which offers no drawing of its
 * own, and clears each frame.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    private final RenderExtension renderExtension;

    public GLRenderer(RenderExtension renderExtension) {
        this.renderExtension = renderExtension;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
