package it.moondroid.coverflow.components.ui.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureCoverFlowTest {

    @Test
    public void aDragSettlesOnTheNearestItemAndReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FeatureCoverFlow coverFlow = new FeatureCoverFlow(activity, null);
        root.addView(coverFlow, new FrameLayout.LayoutParams(600, 300));
        activity.setContentView(root);
        coverFlow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e")));
        coverFlow.setReflectionOpacity(0);
        coverFlow.scrollToPosition(0);
        final List<Integer> settled = new ArrayList<>();
        final int[] scrolling = new int[1];
        coverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                settled.add(position);
            }

            @Override
            public void onScrolling() {
                scrolling[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // items are 360 px wide, 324 px apart: a 450 px drag that stops before release lands on 1
        long time = SystemClock.uptimeMillis();
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 150, 0));
        for (int i = 1; i <= 9; i++)
            coverFlow.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 500 - i * 50, 150, 0));
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_MOVE, 50, 150, 0));
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 50, 150, 0));
        assertTrue(scrolling[0] > 0);
        assertTrue(settled.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(1), settled);
        assertEquals(1f, coverFlow.getChildAt(1).getScaleX(), 0.001f);
    }
}
