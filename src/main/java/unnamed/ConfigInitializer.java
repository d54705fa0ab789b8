package unnamed;

import com.library.utils.RawResourceUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.module.store.LocalResManager;

import java.io.File;

/**
 * Start-up set-up of the bundled resources: the sticker packs that ship in res/raw
 * (StickerConfig.stickerRawIds) are copied to the sticker folder and installed like a download.
 */
public class ConfigInitializer {

    public static void init() {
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
        for (int i = 0; i < StickerConfig.stickerRawIds.length; i++) {
            File file = new File(StickerConfig.stickerZipNames[i]);
            if (file.exists() && LocalResManager.getInstance().findSticker(StickerConfig.lipstickResKeys[i]) != null) {
                continue;
            }
            if (RawResourceUtils.copyToFile(AppApplication.getAppContext(), StickerConfig.stickerRawIds[i], file.getAbsolutePath())) {
                LocalResManager.getInstance().addResource(LocalResManager.ResType.STICKER, file.getAbsolutePath());
            }
        }
    }
}
