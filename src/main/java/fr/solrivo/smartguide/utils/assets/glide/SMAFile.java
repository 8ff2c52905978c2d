package fr.solrivo.smartguide.utils.assets.glide;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * Glide model of an image file of a session's storage: Glide.with(..).load(new SMAFile(..))
 * reads it through SMAFileLoader.
 */
public class SMAFile {
    public final String path;
    public final SMAAssetManager assetManager;

    /**
     * @param path the file's path relative to the session's storage
     */
    public SMAFile(String path, SMAAssetManager assetManager) {
        this.path = path;
        this.assetManager = assetManager;
    }
}
