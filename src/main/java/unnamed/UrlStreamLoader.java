package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public class UrlStreamLoader extends BaseUrlLoader<InputStream> {
    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        super(glideUrlLoader);
    }

    public static class Factory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(Context context, MultiModelLoaderFactory factories) {
            // Delegates to whichever loader the factories provide for GlideUrl to InputStream.
            return new UrlStreamLoader(factories.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
