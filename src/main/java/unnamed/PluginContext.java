package unnamed;

import com.library.utils.DimenUtils;
import com.module.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack: besides the title and previews of every pack, an array "cover" (the banner of its
 * detail screen) and an array "stickers" (the sticker pictures).
 */
public class PluginContext extends Plugin {
    private List<Integer> coverIds = new ArrayList<>();
    private List<Integer> imageIds = new ArrayList<>();

    public PluginContext(String path) {
        super(path);
        // Field initializers run only after super(path) returns, so the ids are loaded here, once
        // the two empty lists exist.
        loadFilters();
    }

    @Override
    protected void loadFilters() {
        super.loadFilters();
        if (!super.isReady()) {
            return;
        }
        coverIds = getIdArray("cover");
        imageIds = getIdArray("stickers");
    }

    @Override
    public boolean isReady() {
        // A pack with no cover or no sticker is not ready, even when its base opened.
        return super.isReady() && coverIds.size() > 0 && imageIds.size() > 0;
    }

    public List<Integer> getCoverIds() {
        return coverIds;
    }

    public List<Integer> getImageIds() {
        return imageIds;
    }

    /** The pack's icon for the sticker bar: its first cover picture. */
    public int getIconResId() {
        // 0 when the pack has no cover.
        return coverIds.isEmpty() ? 0 : coverIds.get(0);
    }

    /** The width, in pixels, at which a sticker of this pack is first placed. */
    public int getResId() {
        // This is 120 dp in pixels and is the same for every pack; at a density of 3 it is 360.
        return DimenUtils.dp2px(AppApplication.getAppContext(), 120);
    }
}
