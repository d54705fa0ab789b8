package unnamed;

import com.library.utils.RawResourceUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.module.store.LocalResManager;

import com.module.db.Sticker;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.store.ResDownloadManager;
import com.snail.download.DLDownLoadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up set-up of the bundled resources: the sticker packs that ship in res/raw
 * (StickerConfig.stickerRawIds) are copied to the sticker folder and installed like a download;
 * and the sticker packages of the sticker bar.
 */
public class ConfigInitializer {

    public static void init() {
        // Copying runs off the calling thread; init returns at once.
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                installBuiltInStickers();
            }
        });
    }

    /**
     * Installs each bundled pack that is not installed yet or whose file is gone; packs already in
     * place are left as they are (with their place in the list).
     */
    public static void installBuiltInStickers() {
        // stickerRawIds, stickerZipNames and lipstickResKeys are read with the same index, so they
        // must have equal length and order.
        for (int i = 0; i < StickerConfig.stickerRawIds.length; i++) {
            File file = new File(StickerConfig.stickerZipNames[i]);
            // Skipped only if both the file and the installed entry exist; if either is gone, the
            // pack is copied and added again.
            if (file.exists() && LocalResManager.getInstance().findSticker(StickerConfig.lipstickResKeys[i]) != null) {
                continue;
            }
            // A failed copy skips the pack; the check above fails again next time, so it is
            // retried.
            if (RawResourceUtils.copyToFile(AppApplication.getAppContext(), StickerConfig.stickerRawIds[i], file.getAbsolutePath())) {
                LocalResManager.getInstance().addResource(LocalResManager.ResType.STICKER, file.getAbsolutePath());
            }
        }
    }

    /**
     * The sticker bar's packages: the installed packs in their order (the bundled one first), then
     * the downloadable packs of StickerConfig not installed yet, downloading or not.
     */
    public List<StickerPackageDataBean> loadStickerPackages() {
        List<StickerPackageDataBean> packages = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        // Installed packs come first, in the order getStickers returns them.
        for (Sticker sticker : LocalResManager.getInstance().getStickers()) {
            PluginContext pack = sticker.getResource();
            packages.add(new StickerPackageDataBean(pack, pack.getTitle(), pack.getKey()));
            installed.add(pack.getKey());
        }
        // stickerUrls, stickerResKeys, stickerIconIds and stickerLabels are parallel arrays
        // sharing index i.
        for (int i = 0; i < StickerConfig.stickerUrls.length; i++) {
            if (installed.contains(StickerConfig.stickerResKeys[i])) {
                continue;
            }
            String url = StickerConfig.stickerUrls[i];
            // The task is looked up by the URL's hashKey. Only a running task shows as
            // DOWNLOADING; no task, or a stopped one, shows as NO_READY.
            DownloadTask task = DLDownLoadManager.getInstance().getTask(ResDownloadManager.hashKey(url));
            packages.add(new StickerPackageDataBean(url, StickerConfig.stickerIconIds[i], StickerConfig.stickerLabels[i],
                    StickerConfig.stickerResKeys[i], task != null && task.isRunning()
                    ? StickerPackageDataBean.TYPE.DOWNLOADING : StickerPackageDataBean.TYPE.NO_READY));
        }
        return packages;
    }

    /**
     * The package downloaded from url once it is installed, or null.
     */
    public static StickerPackageDataBean loadStickerPackage(String url) {
        String path = ResDownloadManager.localPath(LocalResManager.ResType.STICKER, url);
        for (Sticker sticker : LocalResManager.getInstance().getStickers()) {
            // File.equals compares the path text, so the same file spelled differently does not
            // match.
            if (new File(sticker.getPath()).equals(new File(path))) {
                PluginContext pack = sticker.getResource();
                return new StickerPackageDataBean(pack, pack.getTitle(), pack.getKey());
            }
        }
        return null;
    }
}
