/*
 * Glide stream model loader for SMAFile: SMAGlideModule registers the factory, whose loader makes
 * a fetcher that opens the file through the model's asset manager and closes it in cleanup. Width
 * and height are ignored, since the whole file is streamed.
 */
package fr.solrivo.smartguide.utils.assets.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream of an SMAFile through its session's asset manager.
 */
public class SMAFileLoader implements StreamModelLoader<SMAFile> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final SMAFile model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream inputStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // A null stream means the file is missing from the default storage; throwing makes
                // that a Glide load failure instead of a null result.
                inputStream = model.assetManager.getInputStream(model.path);
                if (inputStream == null) {
                    throw new FileNotFoundException(model.path);
                }
                return inputStream;
            }

            @Override
            public void cleanup() {
                // cleanup can run after loadData failed or never ran, leaving no stream to close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // nothing left to release
                    }
                }
            }

            /**
             * The file's place in its storage, so that files of two sessions stay apart in the
             * caches.
             */
            @Override
            public String getId() {
                return model.assetManager.getAbsoluteUrl("") + model.path;
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<SMAFile, InputStream> {

        @Override
        public ModelLoader<SMAFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The loader keeps no state, so each build can return a new one.
            return new SMAFileLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
