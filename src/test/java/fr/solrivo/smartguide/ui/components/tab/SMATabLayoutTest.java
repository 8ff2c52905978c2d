package fr.solrivo.smartguide.ui.components.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMATabLayoutTest {

    private static Activity activity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static LinearLayout tabView(SMATabLayout tabs, int position) {
        return (LinearLayout) tabs.getTabAt(position).getCustomView();
    }

    private static String title(SMATabLayout tabs, int position) {
        return ((TextView) tabView(tabs, position).getChildAt(1)).getText().toString();
    }

    @Test
    public void withoutAPagerThereIsOneTabPerTitle() {
        Activity activity = activity();
        SMATabLayout tabs = new SMATabLayout(activity, null);
        activity.setContentView(tabs);
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.RED, Color.GRAY});

        // the typeface comes first in TabFragment: initDesign runs before the tabs are built
        tabs.typeFace(Typeface.MONOSPACE);
        tabs.titles(Arrays.asList("Map", "List"))
                .icons(Arrays.<Drawable>asList(null, new ColorDrawable(Color.BLUE)))
                .stateListColorTitle(colors)
                .textSize(15)
                .create(SMATabMode.VERTICAL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, tabs.getTabCount());
        assertEquals("Map", title(tabs, 0));
        assertEquals(LinearLayout.VERTICAL, tabView(tabs, 0).getOrientation());
        assertEquals(View.GONE, tabView(tabs, 0).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tabView(tabs, 1).getChildAt(0).getVisibility());
        TextView mapTitle = (TextView) tabView(tabs, 0).getChildAt(1);
        assertSame(Typeface.MONOSPACE, mapTitle.getTypeface());
        assertEquals(Color.RED, mapTitle.getCurrentTextColor());

        tabs.getTabAt(1).select();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(Color.GRAY, mapTitle.getCurrentTextColor());
    }

    @Test
    public void withAPagerTheTabsFollowItsPages() {
        Activity activity = activity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        SMATabLayout tabs = new SMATabLayout(activity, null);
        SMAViewPager pager = new SMAViewPager(activity, null);
        pager.setId(View.generateViewId());
        layout.addView(tabs);
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(layout);

        pager.fragmentManager(activity.getFragmentManager())
                .setFragments(Arrays.asList(new Fragment(), new Fragment(), new Fragment()))
                .create();
        tabs.titles(Arrays.asList("One", "Two", "Three"))
                .icons(Arrays.<Drawable>asList(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.BLUE), new ColorDrawable(Color.BLUE)))
                .viewPager(pager)
                .create(SMATabMode.HORIZONTAL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, tabs.getTabCount());
        assertEquals("Three", title(tabs, 2));
        assertEquals(LinearLayout.HORIZONTAL, tabView(tabs, 2).getOrientation());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(true, tabView(tabs, 2).isSelected());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
