/*
 * Stand-in for ZoomPanLayout of the TileView library (com.qozix:tileview), which no registry
 * serves: a layout whose content, a base size given by setSize, is scaled between the scale
 * limits and panned. Its children are laid out at the scaled content size (centred while smaller
 * than the view). Drag and fling pan, pinch and double tap zoom. The minimum scale mode bounds the
 * zoom-out: FIT keeps the whole content visible, FILL keeps the view covered.
 */
package com.qozix.tileview.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode {
        FIT, FILL
    }

    private int baseWidth, baseHeight;
    private float scale = 1;
    private float minScale = 0, maxScale = 1;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FIT;
    private boolean dragging;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ValueAnimator slideAnimator;

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public ZoomPanLayout(Context context) {
        this(context, null);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging && getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                scrollBy((int) distanceX, (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                        0, getScrollLimitX(), 0, getScrollLimitY());
                postOnAnimation(flingRunnable);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = scale < getMaximumScale() ? Math.min(scale * 2, getMaximumScale()) : getMinimumScale();
                setScaleFromPosition(target, e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPosition(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Base (unscaled) size of the content.
     */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode minimumScaleMode) {
        this.minimumScaleMode = minimumScaleMode;
        setScale(scale);
    }

    /**
     * Sets the scale, kept within the limits and the minimum scale mode (again whenever the view
     * is measured).
     */
    public void setScale(float scale) {
        this.scale = scale;
        applyScale();
        scrollTo(getScrollX(), getScrollY());
    }

    public float getScale() {
        return scale;
    }

    private int getScaledWidth() {
        return Math.round(baseWidth * scale);
    }

    private int getScaledHeight() {
        return Math.round(baseHeight * scale);
    }

    /**
     * Offset of the content in the layout while it is smaller than the view.
     */
    private int getOffsetX() {
        return Math.max(0, (getWidth() - getScaledWidth()) / 2);
    }

    private int getOffsetY() {
        return Math.max(0, (getHeight() - getScaledHeight()) / 2);
    }

    /**
     * Scrolls smoothly so that the content point (x, y), in scaled pixels, is centred.
     */
    public void slideToAndCenter(int x, int y) {
        if (slideAnimator != null)
            slideAnimator.cancel();
        final int startX = getScrollX(), startY = getScrollY();
        final int endX = x + getOffsetX() - getWidth() / 2, endY = y + getOffsetY() - getHeight() / 2;
        slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                scrollTo(Math.round(startX + (endX - startX) * f), Math.round(startY + (endY - startY) * f));
            }
        });
        slideAnimator.start();
    }

    protected float getMinimumScale() {
        if (baseWidth <= 0 || baseHeight <= 0 || getMeasuredWidth() == 0 || getMeasuredHeight() == 0)
            return minScale;
        float widthRatio = (float) getMeasuredWidth() / baseWidth;
        float heightRatio = (float) getMeasuredHeight() / baseHeight;
        float modeScale = minimumScaleMode == MinimumScaleMode.FIT
                ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        return Math.max(minScale, modeScale);
    }

    protected float getMaximumScale() {
        return Math.max(maxScale, getMinimumScale());
    }

    /**
     * Zooms keeping the content point under (focusX, focusY), in view coordinates, in place.
     */
    protected void setScaleFromPosition(float newScale, float focusX, float focusY) {
        float contentX = (getScrollX() + focusX - getOffsetX()) / scale;
        float contentY = (getScrollY() + focusY - getOffsetY()) / scale;
        scale = newScale;
        applyScale();
        scrollTo(Math.round(contentX * scale + getOffsetX() - focusX), Math.round(contentY * scale + getOffsetY() - focusY));
    }

    private void applyScale() {
        scale = clampScale(scale);
        requestLayout();
        invalidate();
    }

    private float clampScale(float scale) {
        return Math.max(getMinimumScale(), Math.min(getMaximumScale(), scale));
    }

    private int getScrollLimitX() {
        return Math.max(0, getScaledWidth() - getWidth());
    }

    private int getScrollLimitY() {
        return Math.max(0, getScaledHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(getScrollLimitX(), x)), Math.max(0, Math.min(getScrollLimitY(), y)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // the minimum scale mode depends on the view's size
        scale = clampScale(scale);
        int width = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = Math.max(0, (r - l - getScaledWidth()) / 2);
        int top = Math.max(0, (b - t - getScaledHeight()) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                child.layout(left, top, left + getScaledWidth(), top + getScaledHeight());
        }
    }

    /**
     * Every event goes to the pan and zoom gestures; children (markers...) get taps, and lose the
     * touch once it becomes a drag or a pinch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging || scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
