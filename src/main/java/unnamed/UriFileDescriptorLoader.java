/*
 * Glide model loader that turns a Uri into a ParcelFileDescriptor. UriLoader dispatches each uri
 * by its scheme. Remote uris go to the GlideUrl loader supplied at construction. Local uris go to
 * ContentUriSource, and asset paths go to Glide's FileDescriptorAssetPathFetcher.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;

/**
 * A {@link ModelLoader} for translating uris (as
 * {@link Uri}) into {@link ParcelFileDescriptor}s.
 */
public class UriFileDescriptorLoader
        extends UriLoader<ParcelFileDescriptor>
        implements FileDescriptorModelLoader<Uri> {

    /**
     * Builds the loader by asking the GenericLoaderFactory for the GlideUrl-to-descriptor loader
     * that serves remote uris.
     */
    public static class Factory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context,
                                                            GenericLoaderFactory multiFactory) {
            return new UriFileDescriptorLoader(context, multiFactory.buildModelLoader(GlideUrl.class,
                    ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }


    public UriFileDescriptorLoader(Context context, ModelLoader<GlideUrl,
            ParcelFileDescriptor> urlLoader) {
        super(context, urlLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getLocalUriFetcher(Context context, Uri uri) {
        return new ContentUriSource(context, uri);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getAssetPathFetcher(Context context, String string) {
        // Takes the AssetManager from the application context rather than from the given context
        // directly.
        AssetManager assetManager = context.getApplicationContext().getAssets();
        return new FileDescriptorAssetPathFetcher(assetManager, string);
    }

}
