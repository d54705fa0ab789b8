package unnamed;

import android.net.Uri;

import com.snail.download.provider.DLProvider;

/**
 * Where the download records live: DLProvider's download_info path. Read after
 * DLDownLoadManager.init has set the provider's authority.
 */
public final class DownloadContract {
    /**
     * The reference is taken when this class loads, so a later change to DLProvider.uri is not
     * seen.
     */
    public static final Uri CONTENT_URI = DLProvider.uri;

    private DownloadContract() {
    }
}
