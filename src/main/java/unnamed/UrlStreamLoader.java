/*
 * Glide model loader that lets java.net.URL models load as InputStreams by delegating to the
 * GlideUrl loader. Each time build is called, the Factory asks Glide's loader registry for a
 * GlideUrl-to-InputStream loader and wraps it.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UrlLoader;

import java.io.InputStream;
import java.net.URL;

public class UrlStreamLoader extends UrlLoader<InputStream> {
    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        super(glideUrlLoader);
    }

    public static class Factory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new UrlStreamLoader(factories.buildModelLoader(GlideUrl.class, InputStream.class));
        }

        /**
         * Nothing to release, because the factory holds no state.
         */
        @Override
        public void teardown() {
        }
    }
}
