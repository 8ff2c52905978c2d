/*
 * Stand-in for FeatureCoverFlow of the coverflow library (it.moondroid.coverflow), which no
 * registry serves: a horizontal row of the adapter's views, one centred at full size and the
 * others smaller beside it. A drag moves the row (onScrolling), and on release it settles on the
 * nearest item (onScrolledToPosition with that adapter position). With a reflection opacity
 * above 0, each item is mirrored below itself at that opacity (0..255).
 */
package it.moondroid.coverflow.components.ui.containers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;

/**
 * Each adapter change rebuilds the children from the adapter, one view per item, and clamps the
 * fractional position that layout and dragging share. Every child is shifted by that position
 * times the spacing and shrunk toward the side scale as it moves one item away from the centre.
 * Drags move the position directly, and release animates it to a rounded target nudged by fling
 * speed, reporting onScrolling each frame and the target at the end unless a new touch cancels it.
 * The reflection is a second, flipped draw of the child about its scaled bottom, through an alpha
 * layer.
 */
public class FeatureCoverFlow extends ViewGroup {

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private static final float ITEM_WIDTH_RATIO = 0.6f;
    private static final float SPACING_RATIO = 0.9f;
    private static final float SIDE_SCALE = 0.75f;

    private Adapter adapter;
    private OnScrollPositionListener onScrollPositionListener;
    private int reflectionOpacity;
    // position of the row in items: the item at round(position) is centred
    private float position;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataSetObserver);
        fillViews();
    }

    public void setReflectionOpacity(int reflectionOpacity) {
        this.reflectionOpacity = reflectionOpacity;
        requestLayout();
        invalidate();
    }

    public void setOnScrollPositionListener(OnScrollPositionListener onScrollPositionListener) {
        this.onScrollPositionListener = onScrollPositionListener;
    }

    /**
     * Centres the item at this adapter position at once, and reports it once the view is laid
     * out, to the listener set by then.
     */
    public void scrollToPosition(int position) {
        if (settleAnimator != null)
            settleAnimator.cancel();
        this.position = clamp(position);
        applyPosition();
        post(new Runnable() {
            @Override
            public void run() {
                if (onScrollPositionListener != null && getItemCount() > 0)
                    onScrollPositionListener.onScrolledToPosition(Math.round(FeatureCoverFlow.this.position));
            }
        });
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(getItemCount() - 1, value));
    }

    private void fillViews() {
        removeAllViews();
        for (int i = 0; i < getItemCount(); i++)
            addView(adapter.getView(i, null, this));
        position = clamp(position);
        requestLayout();
    }

    private int getItemWidth() {
        return Math.round((getWidth() - getPaddingLeft() - getPaddingRight()) * ITEM_WIDTH_RATIO);
    }

    private int getItemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return reflectionOpacity > 0 ? height * 2 / 3 : height;
    }

    private float getSpacing() {
        return getItemWidth() * SPACING_RATIO;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int itemWidth = Math.round((width - getPaddingLeft() - getPaddingRight()) * ITEM_WIDTH_RATIO);
        int itemHeight = height - getPaddingTop() - getPaddingBottom();
        if (reflectionOpacity > 0)
            itemHeight = itemHeight * 2 / 3;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, itemWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float centre = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2f;
        int itemWidth = getItemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            int left = Math.round(centre + i * getSpacing() - itemWidth / 2f);
            getChildAt(i).layout(left, getPaddingTop(), left + itemWidth, getPaddingTop() + getItemHeight());
        }
        applyPosition();
    }

    /**
     * Moves the row to the current position; items shrink as they leave the centre.
     */
    private void applyPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.min(1, Math.abs(i - position));
            float scale = 1 - (1 - SIDE_SCALE) * distance;
            child.setTranslationX(-position * getSpacing());
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        invalidate();
    }

    private void settle(float velocity) {
        float spacing = getSpacing();
        int target = Math.round(clamp(position - (spacing > 0 ? velocity / spacing * 0.2f : 0)));
        final int settled = target;
        settleAnimator = ValueAnimator.ofFloat(position, target);
        settleAnimator.setDuration(250);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                applyPosition();
                if (onScrollPositionListener != null)
                    onScrollPositionListener.onScrolling();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onScrollPositionListener != null)
                    onScrollPositionListener.onScrolledToPosition(settled);
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = settleAnimator != null && settleAnimator.isRunning();
                if (dragging)
                    settleAnimator.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null)
                    settleAnimator.cancel();
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                }
                if (dragging && getSpacing() > 0) {
                    position = Math.max(-0.5f, Math.min(getItemCount() - 0.5f, position - (event.getX() - lastX) / getSpacing()));
                    lastX = event.getX();
                    applyPosition();
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    if (onScrollPositionListener != null)
                        onScrollPositionListener.onScrolling();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = event.getActionMasked() == MotionEvent.ACTION_UP ? velocityTracker.getXVelocity() : 0;
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging)
                    settle(velocity);
                dragging = false;
                return true;
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        if (reflectionOpacity > 0) {
            float bottom = child.getTop() + child.getHeight() / 2f * (1 + child.getScaleY());
            int count = canvas.save();
            canvas.scale(1, -1, 0, bottom);
            canvas.saveLayerAlpha(0, bottom - getHeight(), getWidth(), bottom, reflectionOpacity, Canvas.ALL_SAVE_FLAG);
            super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(count);
        }
        return invalidated;
    }
}
