/*
 * Glide disk cache factory whose directory lives under the app cache directory. The directory is
 * resolved only when Glide asks for it.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * A {@link DiskLruCacheFactory} that places the disk cache in the application's cache directory.
 */
public final class ImageDiskCache extends DiskLruCacheFactory {
    public ImageDiskCache(Context context) {
        // 262144000 bytes is 250 MiB (262144000 / 1048576 = 250).
        this(context, "image_manager_disk_cache", 262144000);
    }

    public ImageDiskCache(Context context, String diskCacheDirName, int diskCacheSize) {
        super(
                new DiskLruCacheFactory.CacheDirectoryGetter() {
                    @Override
                    public File getCacheDirectory() {
                        File cacheDir = context.getCacheDir();
                        // A null cache directory is passed back as null.
                        if (cacheDir == null) {
                            return null;
                        }
                        // A null directory name puts the cache directly in the cache directory.
                        if (diskCacheDirName != null) {
                            return new File(cacheDir, diskCacheDirName);
                        }
                        return cacheDir;
                    }
                },
                diskCacheSize);
    }
}
