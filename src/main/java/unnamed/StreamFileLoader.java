package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.File;
import java.io.InputStream;

/**
 * Loads {@link InputStream}s for a {@link File} data model through a {@link Uri} loader.
 */
public class StreamFileLoader extends FileLoader<InputStream> implements StreamModelLoader<File> {
    /**
     * The default factory for {@link InputStream}s.
     */
    public static class Factory implements ModelLoaderFactory<File, InputStream> {

        @Override
        public ModelLoader<File, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Files are served by the Uri-to-InputStream loader taken from the shared factories,
            // which this loader wraps.
            return new StreamFileLoader(factories.buildModelLoader(Uri.class, InputStream.class));
        }

        /**
         * The factory holds no resources of its own, so there is nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }



    public StreamFileLoader(ModelLoader<Uri, InputStream> uriLoader) {
        super(uriLoader);
    }
}
