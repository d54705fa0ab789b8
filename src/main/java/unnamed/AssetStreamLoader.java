/*
 * Glide asset fetcher whose loaded data is an InputStream opened from the AssetManager for the
 * given path and closed again on cleanup; openStream and closeStream are the overridable hooks
 * behind both steps.
 */
package unnamed;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.AssetPathFetcher;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader extends AssetPathFetcher {

    @Override
    protected Object loadResource(AssetManager assetManager, String path) throws IOException {
        return openStream(assetManager, path);
    }

    @Override
    protected void close(Object data) throws IOException {
        // The cast relies on data being the stream that loadResource returned.
        closeStream((InputStream) data);
    }

    public AssetStreamLoader(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    protected InputStream openStream(AssetManager assetManager, String path) throws IOException {
        return assetManager.open(path);
    }

    protected void closeStream(InputStream inputStream) throws IOException {
        inputStream.close();
    }
}
