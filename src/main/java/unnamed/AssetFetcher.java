package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * A simple abstract class to handle loading data from an {@link AssetManager}.
 *
 * @param <T> The type of data that will be loaded from the {@link AssetManager}.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private final String assetPath;
    private final AssetManager assetManager;
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        // Kept so that cleanup() can close it. If open() throws or loadData() is never called,
        // cleanup() does nothing.
        data = open(assetManager, assetPath);
        return data;
    }

    @Override
    public void cleanup() {
        if (data == null) {
            return;
        }
        try {
            closeAsset(data);
        } catch (IOException e) {
            // A close failure is swallowed. It is logged only when verbose logging is on for this
            // tag.
            if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                Log.v("AssetUriFetcher", "Failed to close data", e);
            }
        }
    }

    @Override
    public String getId() {
        // The asset path is the id, so two fetchers for the same path report the same id.
        return assetPath;
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    /**
     * Fetch the data from asset manager.
     */
    protected abstract T open(AssetManager assetManager, String assetPath) throws IOException;

    /**
     * Clean up or recycle the resources.
     */
    protected abstract void closeAsset(T data) throws IOException;
}
