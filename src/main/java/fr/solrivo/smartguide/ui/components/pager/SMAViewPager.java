/*
 * Shows a list of framework fragments as swipeable pages. FragmentAdapter opens one
 * FragmentTransaction when the ViewPager first asks it to create or destroy a page, and commits
 * that transaction in finishUpdate. A page that goes out of range is detached, not removed, so it
 * stays in the fragment manager under its tag and is attached again when it comes back.
 * setPrimaryItem keeps exactly one page, the current one, with its menu and user-visible hint on.
 * The swipeable flag gates both touch entry points, so turning it off leaves only programmatic
 * paging.
 */
package fr.solrivo.smartguide.ui.components.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager over framework fragments, built with fragmentManager(..).setFragments(..).create().
 * Pages are added to the fragment manager tagged with the pager's id and their position, so
 * pagers nested in other pages need their own id. A null entry gives an empty page.
 */
public class SMAViewPager extends ViewPager {

    /**
     * Must be set before create, since the adapter's first instantiateItem calls beginTransaction
     * on it.
     */
    protected FragmentManager fragmentManager;
    /**
     * getCount reads this list directly, so its size is the page count; a position holding null
     * becomes an empty page.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    /**
     * Applied in create with reverse drawing order off; null keeps the default slide.
     */
    protected Transition transition;
    protected boolean swipeable = true;

    public SMAViewPager(Context context) {
        super(context);
    }

    public SMAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAViewPager fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public SMAViewPager setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public SMAViewPager transformer(Transition transition) {
        this.transition = transition;
        return this;
    }

    public void create() {
        // The transformer is set before the adapter, so the first pages are laid out with it
        // already in place.
        if (transition != null)
            setPageTransformer(false, transition);
        setAdapter(new FragmentAdapter());
    }

    /**
     * false stops paging by touch; setCurrentItem still works.
     */
    public SMAViewPager swipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits when not swipeable: super is never called, so the pager neither takes
        // gestures from its children nor starts a drag.
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }

    /**
     * Adds, attaches and detaches the pages in one transaction per update, and tells the pages
     * whether they are the one shown (setUserVisibleHint).
     */
    protected class FragmentAdapter extends PagerAdapter {

        /**
         * The transaction shared by every instantiateItem and destroyItem call of one update; null
         * between updates.
         */
        private FragmentTransaction transaction;
        /**
         * The page whose menu and user hint are on; null when the current page is an empty one.
         */
        private Fragment primary;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment page = fragments.get(position);
            // The placeholder is not a Fragment, so isViewFromObject never matches it, destroyItem
            // ignores it and setPrimaryItem treats it as no page.
            if (page == null)
                return new Object();
            if (transaction == null)
                transaction = fragmentManager.beginTransaction();

            String tag = "android:switcher:" + container.getId() + ":" + position;
            // A page seen before is still in the manager after destroyItem detached it;
            // reattaching that instance keeps its state, and the fragment from the list is then
            // not added again.
            Fragment existing = fragmentManager.findFragmentByTag(tag);
            if (existing != null) {
                page = existing;
                transaction.attach(page);
            } else {
                transaction.add(container.getId(), page, tag);
            }
            // Newly shown neighbours start hidden, so only the page that setPrimaryItem picks
            // reports itself as visible.
            if (page != primary) {
                page.setMenuVisibility(false);
                page.setUserVisibleHint(false);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (!(object instanceof Fragment))
                return;
            if (transaction == null)
                transaction = fragmentManager.beginTransaction();
            // A detach keeps the fragment and its tag in the manager, which is what lets
            // instantiateItem find it again.
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment page = object instanceof Fragment ? (Fragment) object : null;
            // Returns early on repeated calls for the same page, so the hints are not toggled on
            // every scroll.
            if (page == primary)
                return;
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (page != null) {
                page.setMenuVisibility(true);
                page.setUserVisibleHint(true);
            }
            primary = page;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            if (transaction != null) {
                // The field is cleared before the pending transactions run, so any later call
                // starts a fresh transaction. Running them at once puts the pages' views into the
                // container before the pager matches views to pages through isViewFromObject.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The view exists only once the fragment's transaction has run, which is why
            // finishUpdate executes it straight away.
            return object instanceof Fragment && ((Fragment) object).getView() == view;
        }
    }
}
