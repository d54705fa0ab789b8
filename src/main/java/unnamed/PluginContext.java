package unnamed;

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
        return super.isReady() && coverIds.size() > 0 && imageIds.size() > 0;
    }

    public List<Integer> getCoverIds() {
        return coverIds;
    }

    public List<Integer> getImageIds() {
        return imageIds;
    }
}
