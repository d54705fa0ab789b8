// Stand-in for the filter classes that a filter pack carries in its dex (GUIDE.md decision 9): the
// host cannot load dex, so the classes a stand-in pack names are plain classes here, found by the
// pack's class loader through its parent. Each names itself and its preview icon in the pack.
package filters;

import android.content.res.Resources;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IPluginFilter;

public abstract class PackFilter extends GPUImageFilter implements IPluginFilter {
    private final String name;
    private final int previewIconId;

    protected PackFilter(Resources resources, String packageName, String name) {
        this.name = name;
        this.previewIconId = resources.getIdentifier(getClass().getSimpleName().toLowerCase() + "_icon", "drawable", packageName);
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public int getPreviewIconId() {
        return previewIconId;
    }
}
