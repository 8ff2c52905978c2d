/*
 * Hosts a series of fragments inside this FrameLayout, whose view id initData sets to eventIdx so
 * that every FragmentTransaction replace naming eventIdx lands here. initData must run before any
 * replace or start call, and the Context must be an AppCompatActivity because its fragment manager
 * is obtained by casting. startFirstFragmentWithAnimation shows the first listed fragment and
 * animates the container itself in, by fade, slide from the right, or circular reveal from the
 * point given to setPivot. closeFirstFragmentWithAnimation animates the container out and hides
 * it. Both report completion to the optional FragmentContainerListener, and replaceCurrentFragment
 * later swaps fragments using transaction animations.
 */
package fr.solrivo.smartguide.widgetcontroller.layout;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.layout.listener.FragmentContainerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage our fragments
 */
public class FragmentContainer extends FrameLayout {
    private String TAG = "FragmentContainer";
    protected FragmentTransaction fragmentTransaction;
    /**
     * Fragments that index-based replacement and startFirstFragmentWithAnimation pick from; only
     * initData sets it, and it is null before then.
     */
    protected List<Fragment> fragmentList;
    protected FragmentContainerListener fragmentContainerListener;
    /**
     * Index in fragmentList of the fragment last shown by the index-based replace or the start
     * call; replacing with a Fragment directly leaves it unchanged.
     */
    public int currentFragmentPosition = 0;
    /**
     * Centre of the circular reveal in this view's coordinates, also used to size its end radius;
     * set through setPivot.
     */
    public int pivotX;
    public int pivotY;
    /**
     * Serves both as this view's id and as the container id handed to FragmentTransaction.replace.
     */
    public int eventIdx;
    /**
     * Kept because the fragment manager and the window size are read from it; it is cast to
     * AppCompatActivity.
     */
    protected Context context;

    public FragmentContainer(Context context) {
        super(context);
        this.context = context;
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FragmentContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init runs on every attach, not only the first, so an overriding setup is repeated each
        // time the view is attached again.
        init();
    }

    /**
     * Empty here; a subclass can override it to run setup once the view is attached.
     */
    protected void init() {

    }

    /**
     * Replace the current Fragment in this Container with a new one
     * @param toDisplay It is a new Fragment
     * @param fragmentAnimation It is the animation used to change the Fragment
     */
    public void replaceCurrentFragment(Fragment toDisplay, FragmentAnimation fragmentAnimation) {
        // Each call starts a fresh transaction and stores it in the field; the cast throws
        // ClassCastException if the view was built with a context that is not an
        // AppCompatActivity.
        fragmentTransaction = ((AppCompatActivity) context).getFragmentManager().beginTransaction();

        // NULL leaves the transaction without custom animations; any value not listed here, such
        // as CIRCLE, falls back to the fade pair.
        switch (fragmentAnimation) {
            case NULL:
                break;
            case FADE:
                fragmentTransaction.setCustomAnimations(R.animator.enter_fade_in, R.animator.exit_fade_out);
                break;
            case SLIDE_RIGHT:
                fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_right);
                break;
            case FLIP:
                fragmentTransaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out);
                break;
            default:
                fragmentTransaction.setCustomAnimations(R.animator.enter_fade_in, R.animator.exit_fade_out);
                break;
        }

        // eventIdx must equal this view's id, as initData arranges, for the new fragment to be
        // placed in this container.
        fragmentTransaction.replace(eventIdx, toDisplay);
        // commit only schedules the transaction, so the fragment is attached on a later pass of
        // the main thread, not before this method returns.
        fragmentTransaction.commit();
    }

    /**
     * Replace the current Fragment in this Container with a new one from the Fragment list
     * @param index It is the index of the Fragment in the list
     * @param fragmentAnimation It is the animation used to change the Fragment
     */
    public void replaceCurrentFragment(int index, FragmentAnimation fragmentAnimation) {
        // A missing list or an index at or beyond the list size is ignored, and
        // currentFragmentPosition keeps its value; for example, with 3 fragments, index 3 does
        // nothing.
        if(fragmentList != null && fragmentList.size() > index){
            currentFragmentPosition = index;
            replaceCurrentFragment(fragmentList.get(currentFragmentPosition), fragmentAnimation);
        }
    }

    /**
     * Initialize the Fragment list
     * @param fragmentList Our fragments
     * @param eventIdx Id of container
     */
    public void initData(List<Fragment> fragmentList, int eventIdx) {
        // Stores the caller's list itself, so later changes to it are seen by index-based
        // replacement.
        this.fragmentList = fragmentList;
        this.eventIdx = eventIdx;
        // Giving the view this id is what lets transactions that name eventIdx find it.
        setId(eventIdx);
    }

    /**
     * Initialize the Fragment
     * @param fragment It is the Fragment
     * @param eventIdx It is the Container Id
     */
    public void initData(Fragment fragment, int eventIdx) {
        // Wraps the single fragment in a new list, so the start call and index 0 work the same way
        // as with the list version.
        fragmentList = new ArrayList<>();
        fragmentList.add(fragment);
        this.eventIdx = eventIdx;
        setId(eventIdx);
    }

    public void setFragmentContainerListener(FragmentContainerListener fragmentContainerListener) {
        this.fragmentContainerListener = fragmentContainerListener;
    }

    /**
     * Only the circular reveal reads these values; call this before
     * startFirstFragmentWithAnimation so that both the end radius and the centre use them.
     */
    public void setPivot(int pivotX, int pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /**
     * Display the first Fragment of the list in this Container with an opening animation
     * @param fragmentAnimation It is the animation used to open this Container
     */
    public void startFirstFragmentWithAnimation(FragmentAnimation fragmentAnimation) {

        //The first fragment is set
        fragmentTransaction = ((AppCompatActivity) context).getFragmentManager().beginTransaction();
        // Resets the position so the first fragment counts as current, whatever was shown before.
        currentFragmentPosition = 0;
        // fragmentList must be set and non-empty here, because get(0) throws otherwise.
        fragmentTransaction.replace(eventIdx, fragmentList.get(currentFragmentPosition));
        fragmentTransaction.commit();

        // The fragment is committed first and then the container view itself is animated, so the
        // effect covers the whole view instead of going through the transaction.
        switch (fragmentAnimation) {
            case NULL:
                break;
            case FADE:

                // Starting from fully transparent makes the fade visible even if the view was
                // already showing.
                setAlpha(0f);
                this.animate().setDuration(getResources().getInteger(R.integer.animation_base_time)).alpha(1f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(fragmentContainerListener != null) {
                            // Tells the listener that the container is fully shown; nothing is
                            // sent when no listener is set.
                            fragmentContainerListener.onOpenAnimationFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

                break;
            case SLIDE_RIGHT:
                // Places the container one window width to the right, fully off screen, before
                // sliding it back to an x offset of 0.
                setTranslationX(Utils.getWindowsWidth(context));
                this.animate().setDuration(getResources().getInteger(R.integer.animation_base_time)).translationX(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(fragmentContainerListener != null) {
                            fragmentContainerListener.onOpenAnimationFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

                break;
            case CIRCLE:
                float windowWidth = Utils.getWindowsWidth(context);
                float windowHeight = Utils.getWindowsHeight(context);

                // The end radius is the distance from the pivot to the farthest window corner, so
                // the circle covers the whole window. For a 1080x1920 window and pivot (200, 300)
                // this gives hypot(max(880, 200), max(1620, 300)) = hypot(880, 1620), about 1844.
                // It uses the pivot as set at the time of this call.
                final float endRadius = (float) Math.hypot(Math.max(windowWidth - pivotX, pivotX), Math.max(windowHeight - pivotY, pivotY));
                // Below Lollipop no circular reveal runs, so the container appears without
                // animation and the listener receives no open callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The reveal is deferred until this view's next layout pass instead of
                    // starting immediately.
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // pivotX and pivotY are read when the layout happens, so setPivot must
                            // be called before this method. The reveal runs on the first layout only.
                            v.removeOnLayoutChangeListener(this);
                            // The radius grows from 0, so the container is uncovered outward from
                            // the pivot.
                            Animator anim = ViewAnimationUtils.createCircularReveal(FragmentContainer.this, pivotX,  pivotY, 0, endRadius);
                            anim.setDuration(getResources().getInteger(R.integer.animation_base_time));
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if(fragmentContainerListener != null) {
                                        fragmentContainerListener.onOpenAnimationFinish();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            anim.start();
                        }
                    });
                }
                break;
            default:
                fragmentTransaction.setCustomAnimations(R.animator.enter_fade_in, R.animator.exit_fade_out);
                break;
        }
    }

    /**
     * Hide this Container with a given closing animation
     * @param fragmentAnimation It is the animation used to close this Container
     */
    public void closeFirstFragmentWithAnimation(FragmentAnimation fragmentAnimation) {
        // Unlike the open path, this never touches a fragment transaction: the current fragment
        // stays attached, and only the container is animated and made INVISIBLE.
        switch (fragmentAnimation) {
            case NULL:
                break;
            case FADE:
                // The reverse of the opening fade, this runs alpha from 1 to 0. The container is
                // only hidden when the animation ends.
                setAlpha(1f);
                this.animate().setDuration(getResources().getInteger(R.integer.animation_base_time)).alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the container's space in its parent; the listener is
                        // told only after the view is hidden.
                        setVisibility(View.INVISIBLE);

                        if(fragmentContainerListener != null) {
                            fragmentContainerListener.onCloseAnimationFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
                break;
            // Slides the container out to one window width on the right, mirroring the open slide,
            // whose own start sets translationX to that width again.
            case SLIDE_RIGHT:
                //let the current view going to the right
                this.animate().translationX(Utils.getWindowsWidth(context)).setDuration(getResources().getInteger(R.integer.animation_base_time)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is hidden only once the slide ends, and then the listener is
                        // told the close has finished.
                        setVisibility(View.INVISIBLE);

                        if(fragmentContainerListener != null) {
                            fragmentContainerListener.onCloseAnimationFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            // CIRCLE and any other value do nothing on close, so no close callback is sent for
            // them.
            default:
                break;
        }
    }
}
