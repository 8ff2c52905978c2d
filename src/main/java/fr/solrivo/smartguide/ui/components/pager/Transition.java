package fr.solrivo.smartguide.ui.components.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transitions of SMAViewPager.
 */
public enum Transition implements ViewPager.PageTransformer {

    /**
     * Card flip around the vertical axis: the pages stay in place and turn, each hidden while it
     * shows its back.
     */
    FLIP_HORIZONTAL {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(-position * page.getWidth());
            page.setCameraDistance(page.getWidth() * 20f);
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
                page.setRotationY(0);
            } else {
                page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
                page.setRotationY(180 * position);
            }
        }
    }
}
