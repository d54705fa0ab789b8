// Stand-in for the filter classes that a filter pack carries in its dex (GUIDE.md decision 9): the
// host cannot load dex, so the classes a stand-in pack names are plain classes here, found by the
// pack's class loader through its parent. Each names itself and its preview icon in the pack, and
// recolours the picture by its colour matrix, mixed with the original by its intensity (0-1).
package filters;

import android.content.res.Resources;
import android.graphics.ColorMatrix;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IAdjustFilter;
import com.library.gpuimage.IPluginFilter;

public abstract class PackFilter extends GPUImageFilter implements IPluginFilter, IAdjustFilter {
    private final String name;
    private final int previewIconId;
    private final float[] colorMatrix;
    private float intensity = 1f;

    protected PackFilter(Resources resources, String packageName, String name, ColorMatrix colorMatrix) {
        this.name = name;
        this.previewIconId = resources.getIdentifier(getClass().getSimpleName().toLowerCase() + "_icon", "drawable", packageName);
        this.colorMatrix = colorMatrix.getArray();
    }

    /** A colour matrix that scales red, green and blue and then adds an offset (0-255) to each. */
    protected static ColorMatrix scale(float red, float green, float blue, float redOffset, float greenOffset, float blueOffset) {
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, redOffset,
                0, green, 0, 0, greenOffset,
                0, 0, blue, 0, blueOffset,
                0, 0, 0, 1, 0});
    }

    @Override
    protected void filterPixels(int[] argb, int width, int height) {
        applyColorMatrix(argb, colorMatrix, intensity);
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public int getPreviewIconId() {
        return previewIconId;
    }

    @Override
    public float getFilterValue() {
        return intensity;
    }

    @Override
    public float getMinValue() {
        return 0f;
    }

    @Override
    public float getMaxValue() {
        return 1f;
    }

    @Override
    public void setFilterValue(float value) {
        intensity = value;
        onParametersChanged();
    }
}
