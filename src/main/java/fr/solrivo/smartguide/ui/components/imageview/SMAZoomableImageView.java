/*
 * Shows its drawable through two matrices: baseMatrix fits and centres it in the view, and
 * zoomMatrix adds the user's zoom and pan on top. Gestures change zoomMatrix through zoomBy or a
 * translation, then apply pushes the image back into view and sets the combined matrix. The zoom
 * field tracks zoomMatrix's scale between 1 and maxZoom. fit resets both matrices whenever the
 * drawable or the view size changes.
 */
package fr.solrivo.smartguide.ui.components.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms by pinch or double tap up to setMaxZoom (1 = no zoom)
 * and pans while zoomed. A single tap still clicks. It reports horizontal scrollability only while
 * it can pan, so a parent pager swipes while the image isn't zoomed.
 */
public class SMAZoomableImageView extends ImageView {

    /**
     * A default of 1 makes every zoomBy clamp back to 1, so the image stays fitted until
     * setMaxZoom raises it.
     */
    protected float maxZoom = 1;
    protected float zoom = 1;
    protected Matrix baseMatrix = new Matrix();
    protected Matrix zoomMatrix = new Matrix();
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;

    public SMAZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public SMAZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so multiplying zoom by it
                // accumulates the pinch.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap does not also click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // E.g. at zoom 2.5 the factor 0.4 returns to 1; at zoom 1 with maxZoom 3 the
                // factor 2 zooms to the midpoint.
                if (zoom > 1)
                    zoomBy(1 / zoom, e.getX(), e.getY());
                else
                    zoomBy((1 + maxZoom) / 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1) {
                    // distanceX and distanceY are the old position minus the new, so negating them
                    // moves the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1, maxZoom);
        if (zoom > this.maxZoom)
            zoomBy(this.maxZoom / zoom, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // also called by the ImageView constructor, before the fields exist
        if (zoomMatrix != null)
            fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a pinch the gesture detector is skipped, so two fingers do not also pan or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        // While zoomed, the parent may intercept a move only when the image cannot pan
        // horizontally in either direction.
        if (zoom > 1 && getParent() != null && event.getActionMasked() == MotionEvent.ACTION_MOVE)
            getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(1) || canScrollHorizontally(-1));
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1 || getDrawable() == null)
            return false;
        RectF bounds = imageBounds();
        // The half-pixel margin ignores rounding left by apply, so an edge resting on the view
        // edge is not scrollable.
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    /**
     * Fits the image at zoom 1, centred.
     */
    protected void fit() {
        Drawable drawable = getDrawable();
        zoom = 1;
        zoomMatrix.reset();
        baseMatrix.reset();
        // With a missing or zero-size drawable or view, baseMatrix stays identity; onSizeChanged
        // refits once the size is known.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly: e.g. 2000x1000 into 500x500 gives 0.25, a 500x250 image at
            // top 125.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    protected void zoomBy(float factor, float focusX, float focusY) {
        // E.g. zoom 2, maxZoom 3, factor 2: target 3, so zoomMatrix scales by 1.5 about the focus,
        // which stays fixed.
        float target = Math.max(1, Math.min(maxZoom, zoom * factor));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        apply();
    }

    protected RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the image on screen (centred along an axis where it is smaller than the view), then
     * shows it.
     */
    protected void apply() {
        if (getDrawable() != null) {
            RectF bounds = imageBounds();
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    /**
     * On a short axis it centres: size 500 with 100..350 shifts by 25 to 125..375. On a long axis
     * it pulls an edge that leaves a gap back to 0 or size.
     */
    private float correction(float start, float end, float size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
