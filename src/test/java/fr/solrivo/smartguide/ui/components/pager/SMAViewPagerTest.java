/*
 * Checks SMAViewPager under Robolectric. Each test builds a pager in code, hands it the activity's
 * fragment manager and a list of fragment pages, calls create(), and idles the main looper so
 * pending fragment work and layout finish before anything is asserted. One test follows which page
 * is told it is visible as the current item moves, including across a null entry in the page list.
 * The other feeds synthetic swipe gestures to show that swipeable(false) blocks touch paging while
 * setCurrentItem still moves the pager.
 */
package fr.solrivo.smartguide.ui.components.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMAViewPagerTest {

    /**
     * Page fragment that shows its "label" argument in a TextView and keeps the last visible-hint
     * value it was given, so a test can read which page the pager marked as the one on screen.
     */
    public static class Page extends Fragment {
        boolean visibleHint;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            view.setText(getArguments().getString("label"));
            return view;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            visibleHint = isVisibleToUser;
        }
    }

    private static Page page(String label) {
        Page page = new Page();
        Bundle arguments = new Bundle();
        arguments.putString("label", label);
        page.setArguments(arguments);
        return page;
    }

    /**
     * The pager gets a generated id before it becomes the content view, because views that host
     * fragments are looked up by id.
     */
    private static SMAViewPager pager(Activity activity) {
        SMAViewPager pager = new SMAViewPager(activity, null);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        return pager;
    }

    /**
     * Runs every task queued on the main looper, such as pending fragment transactions and layout
     * passes, so page views exist before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFragmentPagesAndTellsThemWhichIsVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAViewPager pager = pager(activity);
        Page first = page("first"), last = page("last");
        // an unknown POI type gives a null page (POIPagerActivity)
        pager.fragmentManager(activity.getFragmentManager())
                .setFragments(Arrays.<Fragment>asList(first, null, last))
                .create();
        idle();

        // The null slot is still counted, so index 1 is a page with no fragment and the last page
        // sits at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertSame(pager, first.getView().getParent());
        assertTrue(first.visibleHint);

        // Moving onto the null slot still clears the first page's hint, so an empty slot does not
        // stop the pager from updating visibility.
        pager.setCurrentItem(1, false);
        idle();
        assertFalse(first.visibleHint);

        // At index 2 the last page's view is attached directly under the pager, and it is the only
        // page that holds the hint.
        pager.setCurrentItem(2, false);
        idle();
        assertSame(pager, last.getView().getParent());
        assertEquals("last", ((TextView) last.getView()).getText().toString());
        assertTrue(last.visibleHint);
        assertFalse(first.visibleHint);
    }

    @Test
    public void aLockedPagerIgnoresSwipesButMovesBySetCurrentItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAViewPager pager = pager(activity);
        // The lock is set before create(), so it must hold from the very first gesture.
        pager.swipeable(false);
        pager.fragmentManager(activity.getFragmentManager())
                .setFragments(Arrays.<Fragment>asList(page("a"), page("b")))
                .create();
        idle();

        swipeLeft(pager);
        idle();
        assertEquals(0, pager.getCurrentItem());

        pager.swipeable(true);
        swipeLeft(pager);
        idle();
        assertEquals(1, pager.getCurrentItem());

        // With the lock back on, a programmatic move from item 1 to item 0 still goes through,
        // showing that only touch paging is blocked.
        pager.swipeable(false);
        pager.setCurrentItem(0, false);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Synthesises a left drag over 110 ms: DOWN at 90% of the width, ten MOVE events each 8% of
     * the width further left at 10 ms steps, and UP at 10%. For a 320 px wide view that runs from
     * x 288 through 262.4 down to 32, which the unlocked pager turns into a move to the next page.
     */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.08f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, from - view.getWidth() * 0.8f, y, 0));
    }
}
