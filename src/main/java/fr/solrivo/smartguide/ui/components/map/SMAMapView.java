package fr.solrivo.smartguide.ui.components.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qozix.tileview.widgets.ZoomPanLayout;

import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A pannable, zoomable tiled map of fullWidth x fullHeight pixels with pins.
 * <p>
 * Tiles: each detail level (100, 50 and 25 percent of the full size) is cut into tiles named
 * {@code <baseName>_<percent>_<nn><ext>}, numbered from 01 row by row; the size of tile 01 gives
 * the grid (a level of one tile is a single image). The view draws the smallest level that exists
 * and is at least as large as the shown map. Overlays (addTileView) cover the whole map.
 * <p>
 * Pins are placed in the coordinate space of defineBounds (left, top, right, bottom), pixels of
 * the map until it is called. A tap on a pin shows its callout; a tap on the callout calls
 * onCalloutClick with the pin's POI index.
 */
public class SMAMapView extends ZoomPanLayout {

    private static final int[] DETAIL_LEVELS = {25, 50, 100};

    // Callout style, set before init
    public String BACKGROUND_MAP_CALLOUT = "#FFFFFF";
    public String COLOR_MAP_CALLOUT_TEXT = "#000000";
    /**
     * Disclosure icon file of the callout; null uses the listener's getCalloutDisclosureDrawable.
     */
    public String FILE_MAP_CALLOUT_DISCLOSURE;

    /**
     * The user's position pin, null until setPinUser.
     */
    public View pinUser;

    protected int fullWidth, fullHeight;
    protected BitmapProviderListener bitmapProviderListener;
    protected MapCalloutClickListener calloutClickListener;
    protected double boundLeft, boundTop, boundRight, boundBottom;

    protected TileLayer tileLayer;
    protected MarkerLayer markerLayer;
    protected List<ImageView> pins = new ArrayList<>();
    protected View callout;

    public SMAMapView(Context context) {
        super(context);
        initLayers(context);
    }

    public SMAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayers(context);
    }

    private void initLayers(Context context) {
        // pins at the map's edges reach beyond the marker layer
        setClipChildren(false);
        tileLayer = new TileLayer(context);
        markerLayer = new MarkerLayer(context);
        addView(tileLayer);
        addView(markerLayer);
    }

    public void init(int fullWidth, int fullHeight, BitmapProviderListener bitmapProviderListener,
                     MapCalloutClickListener calloutClickListener) {
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.bitmapProviderListener = bitmapProviderListener;
        this.calloutClickListener = calloutClickListener;
        defineBounds(0, 0, fullWidth, fullHeight);
        setSize(fullWidth, fullHeight);
    }

    /**
     * Tiles are {@code <baseName>_<percent>_<nn><ext>}, e.g. plan_100_01.png.
     */
    public void addDetailLevels(String baseName, String extension) {
        tileLayer.baseName = baseName;
        tileLayer.extension = extension;
        tileLayer.levels.clear();
        tileLayer.tiles.clear();
        tileLayer.invalidate();
    }

    /**
     * Coordinates of the map's left and right edges (x) and top and bottom edges (y), e.g.
     * longitudes and latitudes, or 0..1 fractions.
     */
    public void defineBounds(double left, double top, double right, double bottom) {
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
        markerLayer.requestLayout();
    }

    public void addPin(final double x, final double y, Drawable drawable, final String title, final int poiIdx) {
        ImageView pin = new ImageView(getContext());
        pin.setImageDrawable(drawable);
        pin.setContentDescription(title);
        pin.setTag(poiIdx);
        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallout(poiIdx, getContext(), new double[]{x, y}, title, false);
            }
        });
        pins.add(pin);
        markerLayer.addView(pin, new MarkerParams(x, y, 0.5f, 1f, 0));
        if (callout != null)
            callout.bringToFront();
    }

    /**
     * Shows the callout of a POI above its pin at (x, y); center also slides the map to it.
     */
    public void showCallout(final int poiIdx, Context context, double[] xy, String title, boolean center) {
        if (callout != null)
            markerLayer.removeView(callout);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(BACKGROUND_MAP_CALLOUT));
        background.setCornerRadius(padding);
        layout.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(COLOR_MAP_CALLOUT_TEXT));
        titleView.setPadding(0, 0, padding, 0);
        layout.addView(titleView);

        ImageView disclosure = new ImageView(context);
        disclosure.setImageDrawable(FILE_MAP_CALLOUT_DISCLOSURE != null
                ? bitmapProviderListener.getDrawable(FILE_MAP_CALLOUT_DISCLOSURE, context)
                : calloutClickListener.getCalloutDisclosureDrawable());
        layout.addView(disclosure);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calloutClickListener.onCalloutClick(poiIdx);
            }
        });

        int pinHeight = 0;
        for (ImageView pin : pins) {
            if (pin.getTag().equals(poiIdx) && pin.getDrawable() != null)
                pinHeight = Math.max(0, pin.getDrawable().getIntrinsicHeight());
        }
        callout = layout;
        markerLayer.addView(callout, new MarkerParams(xy[0], xy[1], 0.5f, 1f, -pinHeight));

        if (center)
            slideToAndCenter(Math.round(toPixelX(xy[0]) * getScale()), Math.round(toPixelY(xy[1]) * getScale()));
    }

    public void showAllPins() {
        for (ImageView pin : pins)
            pin.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the pins of these POIs (none for null).
     */
    public void showSomePinsOnly(List<Integer> poisIdx) {
        for (ImageView pin : pins)
            pin.setVisibility(poisIdx != null && poisIdx.contains(pin.getTag()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays an image over the whole map, above the tiles and below the pins.
     */
    public void addTileView(Drawable drawable) {
        tileLayer.overlays.add(drawable);
        tileLayer.invalidate();
    }

    /**
     * Removes the images of addTileView.
     */
    public void removeTilesView() {
        tileLayer.overlays.clear();
        tileLayer.invalidate();
    }

    public void setPinUser(double x, double y, Drawable drawable) {
        if (pinUser != null)
            markerLayer.removeView(pinUser);
        ImageView pin = new ImageView(getContext());
        pin.setImageDrawable(drawable);
        pinUser = pin;
        markerLayer.addView(pinUser, new MarkerParams(x, y, 0.5f, 0.5f, 0));
    }

    public void movePinUser(double x, double y) {
        MarkerParams params = (MarkerParams) pinUser.getLayoutParams();
        params.x = x;
        params.y = y;
        pinUser.setLayoutParams(params);
    }

    protected float toPixelX(double x) {
        return (float) ((x - boundLeft) / (boundRight - boundLeft) * fullWidth);
    }

    protected float toPixelY(double y) {
        return (float) ((y - boundTop) / (boundBottom - boundTop) * fullHeight);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tileLayer.invalidate();
    }

    /**
     * Position of a marker: its coordinates, the point of the marker put there (fractions of its
     * size) and a vertical shift in pixels.
     */
    protected static class MarkerParams extends ViewGroup.LayoutParams {
        double x, y;
        float anchorX, anchorY;
        int offsetY;

        MarkerParams(double x, double y, float anchorX, float anchorY, int offsetY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.offsetY = offsetY;
        }
    }

    /**
     * Pins, user pin and callout at the current scale; they keep their own size.
     */
    protected class MarkerLayer extends ViewGroup {

        MarkerLayer(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarkerParams params = (MarkerParams) child.getLayoutParams();
                int left = Math.round(toPixelX(params.x) * getScale() - params.anchorX * child.getMeasuredWidth());
                int top = Math.round(toPixelY(params.y) * getScale() - params.anchorY * child.getMeasuredHeight()) + params.offsetY;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Draws the tiles of the visible part of the map, then the overlays.
     */
    protected class TileLayer extends View {

        String baseName;
        String extension;
        // tile size of each detail level; no entry yet = not probed, width 0 = level missing
        final Map<Integer, int[]> levels = new HashMap<>();
        Map<String, Drawable> tiles = new HashMap<>();
        final List<Drawable> overlays = new ArrayList<>();

        TileLayer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (baseName != null && fullWidth > 0 && fullHeight > 0)
                drawTiles(canvas);
            for (Drawable overlay : overlays) {
                overlay.setBounds(0, 0, getWidth(), getHeight());
                overlay.draw(canvas);
            }
        }

        private void drawTiles(Canvas canvas) {
            float scale = getScale();
            int level = 100;
            for (int candidate : DETAIL_LEVELS) {
                if (candidate >= scale * 100 && tileSize(candidate)[0] > 0) {
                    level = candidate;
                    break;
                }
            }
            int[] tileSize = tileSize(level);
            if (tileSize[0] <= 0)
                return;

            float factor = level / 100f;
            float levelWidth = fullWidth * factor, levelHeight = fullHeight * factor;
            int columns = (int) Math.ceil(levelWidth / tileSize[0]);
            int rows = (int) Math.ceil(levelHeight / tileSize[1]);
            // level pixels to pixels of this view
            float levelToView = scale / factor;

            View parent = SMAMapView.this;
            Rect visible = new Rect(parent.getScrollX() - getLeft(), parent.getScrollY() - getTop(), 0, 0);
            visible.right = visible.left + parent.getWidth();
            visible.bottom = visible.top + parent.getHeight();

            int firstColumn = Math.max(0, (int) (visible.left / (tileSize[0] * levelToView)));
            int lastColumn = Math.min(columns - 1, (int) (visible.right / (tileSize[0] * levelToView)));
            int firstRow = Math.max(0, (int) (visible.top / (tileSize[1] * levelToView)));
            int lastRow = Math.min(rows - 1, (int) (visible.bottom / (tileSize[1] * levelToView)));

            Map<String, Drawable> shown = new HashMap<>();
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    String name = tileName(level, row * columns + column + 1);
                    Drawable tile = tiles.get(name);
                    if (tile == null)
                        tile = bitmapProviderListener.getDrawable(name, getContext());
                    shown.put(name, tile);
                    tile.setBounds(Math.round(column * tileSize[0] * levelToView), Math.round(row * tileSize[1] * levelToView),
                            Math.round(Math.min(levelWidth, (column + 1) * tileSize[0]) * levelToView),
                            Math.round(Math.min(levelHeight, (row + 1) * tileSize[1]) * levelToView));
                    tile.draw(canvas);
                }
            }
            tiles = shown;
        }

        private int[] tileSize(int level) {
            int[] size = levels.get(level);
            if (size == null) {
                Drawable first = bitmapProviderListener.getDrawable(tileName(level, 1), getContext());
                size = first != null && first.getIntrinsicWidth() > 0 && first.getIntrinsicHeight() > 0
                        ? new int[]{first.getIntrinsicWidth(), first.getIntrinsicHeight()} : new int[]{0, 0};
                levels.put(level, size);
                if (size[0] > 0)
                    tiles.put(tileName(level, 1), first);
            }
            return size;
        }

        private String tileName(int level, int index) {
            return baseName + "_" + level + "_" + String.format(Locale.US, "%02d", index) + extension;
        }
    }
}
