package fr.solrivo.smartguide.utils.assets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Drawable of an image file, drawn stretched to its bounds. Without a bitmap (missing file) it
 * draws nothing and has no intrinsic size.
 */
public class SMADrawable extends Drawable {

    /**
     * Screen densities (dpi) of the density buckets 0 ldpi, 1 mdpi, 2 hdpi, 3 xhdpi, 4 xxhdpi,
     * 5 xxxhdpi.
     */
    private static final int[] DENSITY_DPI = {120, 160, 240, 320, 480, 640};

    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int screenDpi;
    private int width = -1;
    private int height = -1;

    public SMADrawable(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.screenDpi = resources.getDisplayMetrics().densityDpi;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /**
     * Names the density bucket the image was drawn for (1 mdpi, 3 xhdpi, 5 xxxhdpi...): its
     * intrinsic size becomes its size on this screen, e.g. a 128 px image of bucket 5 is 64 px
     * on an xhdpi screen. By default the intrinsic size is the image's pixel size.
     */
    public SMADrawable density(int density) {
        if (bitmap != null) {
            width = Math.round(bitmap.getWidth() * (float) screenDpi / DENSITY_DPI[density]);
            height = Math.round(bitmap.getHeight() * (float) screenDpi / DENSITY_DPI[density]);
        }
        return this;
    }

    /**
     * @param alpha 0 (transparent) to 255 (opaque)
     */
    public SMADrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }

    /**
     * Tints the image with a "#RRGGBB" or "#AARRGGBB" colour, keeping its transparency.
     */
    public SMADrawable filter(String colour) {
        setColorFilter(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN));
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
