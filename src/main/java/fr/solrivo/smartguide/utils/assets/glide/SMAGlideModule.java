package fr.solrivo.smartguide.utils.assets.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Registers the SMAFile loader; named in the manifest, where Glide finds it.
 */
public class SMAGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(SMAFile.class, InputStream.class, new SMAFileLoader.Factory());
    }
}
