/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.view.CameraView), on android.hardware.Camera: a
 * FrameLayout holding the SurfaceView the camera previews into. With CENTER_CROP the surface keeps
 * the preview's proportions and covers the view, centred; what overflows is cut off.
 */
package io.fotoapparat.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import io.fotoapparat.parameter.ScaleType;

public class CameraView extends FrameLayout implements CameraRenderer, SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    /** Set while the surface exists. */
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private ScaleType scaleType;
    private int previewWidth;
    private int previewHeight;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview goes into a SurfaceView here, unlike the library's CameraView, which renders
        // into a TextureView.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    @Override
    public void attachCamera(Camera camera, int previewWidth, int previewHeight, ScaleType scaleType) {
        this.camera = camera;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.scaleType = scaleType;
        requestLayout();
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    public void detachCamera() {
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (scaleType == ScaleType.CENTER_CROP && previewWidth > 0 && previewHeight > 0) {
            float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
            width = Math.round(previewWidth * scale);
            height = Math.round(previewHeight * scale);
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = (right - left - surfaceView.getMeasuredWidth()) / 2;
        int y = (bottom - top - surfaceView.getMeasuredHeight()) / 2;
        surfaceView.layout(x, y, x + surfaceView.getMeasuredWidth(), y + surfaceView.getMeasuredHeight());
    }
}
