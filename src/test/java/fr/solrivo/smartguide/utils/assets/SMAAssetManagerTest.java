/*
 * Exercises the asset manager across its storage types (bundled assets below an extension
 * directory, the app's external files directory and a main expansion zip), plus its fallbacks for
 * missing files and its drawable and colour state-list builders. Tests run at xhdpi with native
 * graphics, so bitmaps decode to real sizes that the density scaling can be checked against. Each
 * test builds its own manager and sets its storage type by number before reading.
 */
package fr.solrivo.smartguide.utils.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SMAAssetManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders first so that nested paths can be written.
     */
    private static void write(File file, byte[] content) throws Exception
    {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(content);
        }
    }

    @Test
    public void assetsAreReadBelowTheExtensionDirectory()
    {
        SMAAssetManager assetManager = new SMAAssetManager(context);
        // Storage type 1 reads bundled assets, as the android_asset URL checked below shows.
        assetManager.setDefaultStorageType(1);
        assetManager.setExtensionDirectory("images/");

        SMADrawable logo = assetManager.getDrawable("android-logo-mask.png");
        int width = logo.getIntrinsicWidth();
        assertTrue(width > 0);
        // drawn for xxxhdpi (5), shown on this xhdpi screen at half its pixel size
        assertEquals(Math.round(width / 2f), logo.density(5).getIntrinsicWidth());
        // density(1) doubles the default width where density(5) halved it: a default width of 96
        // would give 48 and 192.
        assertEquals(width * 2, logo.density(1).getIntrinsicWidth());
        // A missing file gives a null stream rather than an exception.
        assertNull(assetManager.getInputStream("missing.png"));
        assertEquals("file:///android_asset/images/template_html.css", assetManager.getAbsoluteUrl("template_html.css"));
    }

    @Test
    public void externalPrivateStorageReadsDownloadedPackages() throws Exception
    {
        // The package is written to the app's external files directory, under the same extension
        // directory set below.
        write(new File(context.getExternalFilesDir(null), "packages/uid1/app_structure.json"), "{\"title\": \"T\"}".getBytes("UTF-8"));
        SMAAssetManager assetManager = new SMAAssetManager(context);
        assetManager.setDefaultStorageType(3);
        assetManager.setExtensionDirectory("packages/uid1/");

        assertEquals("{\"title\": \"T\"}", assetManager.getString("app_structure.json"));
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath() + "/packages/uid1/xhdpi/pin.png",
                assetManager.getAbsoluteUrl("xhdpi/pin.png"));
        // A file absent from the package reads as null.
        assertNull(assetManager.getString("app_content.json"));
    }

    @Test
    public void mainExpansionFileIsReadAsAZip() throws Exception
    {
        // a device's shared storage, where the OBB directory is
        ShadowEnvironment.addExternalDir("sdcard");
        // The name follows the main.<version>.<package>.obb pattern, with version 3 matching the
        // initMainOBB call below.
        File obb = new File(context.getObbDir(), "main.3." + context.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
        {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>é</html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        SMAAssetManager assetManager = new SMAAssetManager(context);
        // Passes the expansion version and the file's byte size.
        assetManager.initMainOBB(3, (int) obb.length());
        // Storage type 4 then reads entries from that zip.
        assetManager.setDefaultStorageType(4);

        // The é survives, so entries are decoded as UTF-8.
        assertEquals("<html>é</html>", assetManager.getString("index.html"));
        assertNull(assetManager.getInputStream("other.html"));
        // An entry can also be opened as a file descriptor.
        assertNotNull(assetManager.getAssetFileDescriptor("index.html"));
    }

    @Test
    public void missingFilesGiveEmptyDrawablesAndNoTypeface()
    {
        SMAAssetManager assetManager = new SMAAssetManager(context);

        // A missing file still gives a drawable on which density, alpha and filter can be chained;
        // it reports -1 width, as a drawable with no intrinsic size does.
        SMADrawable missing = assetManager.getDrawable("missing.png").density(3).alpha(100).filter("#FFFFFF");
        assertEquals(-1, missing.getIntrinsicWidth());
        // A null name still yields a drawable rather than null.
        assertNotNull(assetManager.getDrawable(null));
        // An empty font name gives no typeface.
        assertNull(assetManager.getTypeFace(""));
    }

    @Test
    public void buildersGiveThePressedStateAndTheDefault()
    {
        SMAAssetManager assetManager = new SMAAssetManager(context);
        // Each call adds one state; inverse sets the drawable for any state that matches none of
        // the others.
        StateListDrawable states = assetManager.getStateListDrawable()
                .pressed("#80FF0000")
                .selected(new ColorDrawable(Color.GREEN))
                .inverse("#0000FF");

        states.setState(new int[]{android.R.attr.state_pressed});
        // The colour's 80 alpha is kept.
        assertEquals(Color.parseColor("#80FF0000"), ((ColorDrawable) states.getCurrent()).getColor());
        states.setState(new int[]{android.R.attr.state_selected});
        assertEquals(Color.GREEN, ((ColorDrawable) states.getCurrent()).getColor());
        states.setState(new int[]{});
        assertEquals(Color.BLUE, ((ColorDrawable) states.getCurrent()).getColor());

        ColorStateList colors = assetManager.getStateListColor().pressed("#FF0000").inverse("#00FF00");
        assertEquals(Color.RED, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        // A state that matches no entry gets the inverse colour.
        assertEquals(Color.GREEN, colors.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
    }
}
