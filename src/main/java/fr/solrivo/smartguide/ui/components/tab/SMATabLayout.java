package fr.solrivo.smartguide.ui.components.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabLayout built with titles(..).icons(..)...create(mode). With a pager the tabs follow it
 * (one tab per page); without one there is one tab per title and only selection events.
 * Each tab shows its icon (state list drawables follow the selection) and its title.
 */
public class SMATabLayout extends TabLayout {

    protected List<String> titles = new ArrayList<>();
    protected List<Drawable> icons = new ArrayList<>();
    protected ColorStateList titleColors;
    protected int textSize;
    protected Typeface typeface;
    protected SMAViewPager viewPager;

    public SMATabLayout(Context context) {
        super(context);
    }

    public SMATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMATabLayout titles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * Entries may be null (no icon for that tab).
     */
    public SMATabLayout icons(List<Drawable> icons) {
        this.icons = icons;
        return this;
    }

    public SMATabLayout stateListColorTitle(ColorStateList titleColors) {
        this.titleColors = titleColors;
        return this;
    }

    /**
     * Title size in sp.
     */
    public SMATabLayout textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * May come before or after create; null keeps the default typeface.
     */
    public SMATabLayout typeFace(Typeface typeface) {
        this.typeface = typeface;
        for (int i = 0; i < getTabCount(); i++) {
            ViewGroup tabView = (ViewGroup) getTabAt(i).getCustomView();
            if (tabView != null && typeface != null)
                ((TextView) tabView.getChildAt(1)).setTypeface(typeface);
        }
        return this;
    }

    public SMATabLayout viewPager(SMAViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public void create(SMATabMode mode) {
        if (viewPager != null) {
            setupWithViewPager(viewPager);
        } else {
            removeAllTabs();
            for (int i = 0; i < titles.size(); i++)
                addTab(newTab());
        }
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            tab.setCustomView(tabView(mode,
                    i < titles.size() ? titles.get(i) : null,
                    i < icons.size() ? icons.get(i) : null));
            tab.setContentDescription(i < titles.size() ? titles.get(i) : null);
        }
    }

    /**
     * The tab's view: its icon (child 0), then its title (child 1). They have no ids, which
     * TabLayout would fill from the Tab's own text and icon.
     */
    protected View tabView(SMATabMode mode, String title, Drawable icon) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(mode == SMATabMode.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        // a tab icon's size, as TabLayout's own, so that the title shows under it
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        layout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(2);
        if (titleColors != null)
            titleView.setTextColor(titleColors);
        if (textSize > 0)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (typeface != null)
            titleView.setTypeface(typeface);
        if (mode == SMATabMode.HORIZONTAL && icon != null)
            titleView.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        layout.addView(titleView);
        return layout;
    }
}
