/*
 * Checks how an image name is chosen among size-suffixed variants, in a guide folder holding only
 * hall_L.jpg, hall_S.png and map.jpg. A name without an extension gets .jpg, and a missing size
 * falls back to another candidate that exists.
 */
package fr.solrivo.smartguide.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest
{
    @Test
    public void imageNameToLoadFallsBackToTheNearestExistingSize() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getExternalFilesDir(null), "guide");
        folder.mkdirs();
        new File(folder, "hall_L.jpg").createNewFile();
        new File(folder, "hall_S.png").createNewFile();
        new File(folder, "map.jpg").createNewFile();
        SMAAssetManager assetManager = new SMAAssetManager(context);
        // Storage type 3 reads below the app's external files directory, where the folder above
        // was created.
        assetManager.setDefaultStorageType(3);
        assetManager.setExtensionDirectory("guide/");

        // the exact name wins
        assertEquals("map.jpg", Utils.getImageNameToLoad("map.jpg", 3, assetManager));
        // XL missing: L
        assertEquals("hall_L.jpg", Utils.getImageNameToLoad("hall", 3, assetManager));
        // a given extension is kept: L, XL, M missing, S
        assertEquals("hall_S.png", Utils.getImageNameToLoad("hall.png", 2, assetManager));
        // S missing: M, not checked
        assertEquals("hall_M.jpg", Utils.getImageNameToLoad("hall", 0, assetManager));
    }
}
