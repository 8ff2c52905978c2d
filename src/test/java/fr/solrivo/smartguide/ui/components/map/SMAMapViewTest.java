/*
 * Tests SMAMapView's pin placement, its callouts and its choice of tile level. map lays out a 500
 * x 400 view over a 1000 x 800 map. Its bitmap provider records every tile name asked for and
 * returns a real 250 x 200 tile only for the plan_50_ level. Its callout listener records clicked
 * POI indices and supplies the disclosure image. viewAt looks into the marker layer, which is
 * child 1, while child 0 is drawn as the tile layer.
 */
package fr.solrivo.smartguide.ui.components.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qozix.tileview.widgets.ZoomPanLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMAMapViewTest {

    /**
     * Tile names in the order the map asked for them. The tile test checks which names appear.
     */
    private final List<String> requested = new ArrayList<>();
    private final List<Integer> calloutClicks = new ArrayList<>();
    /**
     * One shared instance, so the callout test can use assertSame to check that the callout shows
     * exactly it.
     */
    private final Drawable disclosure = drawable(10, 10);

    private static Drawable drawable(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.RED);
        drawable.setSize(width, height);
        return drawable;
    }

    /**
     * A 1000 x 800 map in a 500 x 400 view, zoomed out as far as FIT allows (scale 0.5).
     */
    private SMAMapView map() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        SMAMapView map = new SMAMapView(activity, null);
        root.addView(map, new FrameLayout.LayoutParams(500, 400));
        activity.setContentView(root);
        map.init(1000, 800, new BitmapProviderListener() {
            @Override
            public Drawable getDrawable(String name, Context context) {
                requested.add(name);
                // only the half-size level exists here, cut into 250 x 200 tiles
                return name.startsWith("plan_50_") ? drawable(250, 200) : drawable(-1, -1);
            }
        }, new MapCalloutClickListener() {
            @Override
            public void onCalloutClick(int poiIdx) {
                calloutClicks.add(poiIdx);
            }

            @Override
            public Drawable getCalloutDisclosureDrawable() {
                return disclosure;
            }
        });
        // Detail levels are named from the "plan" prefix and ".png" suffix, as in plan_50_01.png
        // for the 50 % level's first tile.
        map.addDetailLevels("plan", ".png");
        map.setScaleLimits(0, 3);
        map.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
        // FIT raises the requested scale of 0 to 0.5, since 500 / 1000 = 400 / 800 = 0.5 makes the
        // whole map fit exactly.
        map.setScale(0);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Returns the index-th child of the marker layer that is an instance of type, or null if there
     * are fewer. found++ runs only when the type matches, because && short-circuits, so only
     * matching children are counted.
     */
    private static View viewAt(SMAMapView map, Class<?> type, int index) {
        ViewGroup markers = (ViewGroup) map.getChildAt(1);
        int found = 0;
        for (int i = 0; i < markers.getChildCount(); i++) {
            if (type.isInstance(markers.getChildAt(i)) && found++ == index)
                return markers.getChildAt(i);
        }
        return null;
    }

    @Test
    public void pinsSitAtTheirCoordinatesWithinTheDefinedBoundsAndTheirCalloutOpensThePoi() {
        SMAMapView map = map();
        assertEquals(0.5f, map.getScale(), 0.001f);

        // calibrated map: longitudes left to right, latitudes decreasing downwards
        map.defineBounds(2.0, 48.0, 3.0, 47.0);
        // Longitude 2.5 is halfway between 2.0 and 3.0, and latitude 47.75 is a quarter of the way
        // down from 48.0 to 47.0. The pin carries the callout text "12 - Fountain" and POI index
        // 12.
        map.addPin(2.5, 47.75, drawable(20, 40), "12 - Fountain", 12);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView pin = (ImageView) viewAt(map, ImageView.class, 0);
        // the pin's bottom centre is at x = 0.5 * 1000 * 0.5, y = 0.25 * 800 * 0.5
        assertEquals(240, pin.getLeft());
        assertEquals(60, pin.getTop());

        // Clicking the pin adds a callout to the marker layer. It is the first ViewGroup there,
        // holding the text and then the disclosure image.
        pin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup callout = (ViewGroup) viewAt(map, ViewGroup.class, 0);
        assertEquals("12 - Fountain", ((TextView) callout.getChildAt(0)).getText().toString());
        assertSame(disclosure, ((ImageView) callout.getChildAt(1)).getDrawable());
        // The callout sits above the pin: its bottom is the pin's top, 60, and it is centred on x
        // = 250 to within 1 pixel.
        assertEquals(60, callout.getBottom());
        assertEquals(250, (callout.getLeft() + callout.getRight()) / 2, 1);

        // Clicking the callout reports the pin's POI index, 12, exactly once.
        callout.performClick();
        assertEquals(1, calloutClicks.size());
        assertEquals(12, (int) calloutClicks.get(0));
    }

    @Test
    public void drawsTheTilesOfTheSmallestLevelThatCoversTheShownMap() {
        SMAMapView map = map();

        // Drawing the tile layer, child 0, onto a 500 x 400 bitmap makes the map ask the provider
        // for the tiles it needs.
        map.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888)));

        // at scale 0.5 the 25 % level is too small and is not probed; the 50 % level is 500 x 400,
        // so 2 x 2 tiles of 250 x 200 numbered row by row
        assertTrue(requested.contains("plan_50_01.png"));
        assertTrue(requested.contains("plan_50_04.png"));
        // A fifth tile would lie outside the 2 x 2 grid. The full-size level must not be asked for
        // either, since the 50 % level already covers the map at this scale.
        assertTrue(!requested.contains("plan_50_05.png") && !requested.contains("plan_25_01.png")
                && !requested.contains("plan_100_01.png"));
    }
}
