/*
 * Loads image filters from an external dex file. The constructor calls loadFilters, which first
 * runs the base class's loading and stops unless the base isReady passes. It then builds a
 * DexClassLoader over the dex path, reads a list of class names from the plugin's resources, and
 * instantiates each one. Only instances that implement IPluginFilter are kept. isReady then also
 * requires an icon id, at least one filter, and a matching preview count.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IPluginFilter;
import com.module.AppApplication;
import com.module.edit.utils.ResourceUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FilterPlugin extends Plugin implements PluginContract {

    /**
     * Null until loadFilters gets past the readiness and class-loader checks; while null, isReady
     * returns false.
     */
    private List<GPUImageFilter> filters;
    private String dexPath;
    private int iconResId;

    public FilterPlugin(String dexPath) {
        super(dexPath);
        this.dexPath = dexPath;
        loadFilters();
    }

    @Override
    protected void loadFilters() {
        super.loadFilters();
        if (!super.isReady()) {
            return;
        }
        DexClassLoader classLoader = createClassLoader(AppApplication.getAppContext(), dexPath);
        // A null loader means its construction threw, and filters stays null.
        if (classLoader == null) {
            return;
        }

        // The list is created before the resource lookup, so a later failure leaves an empty list
        // rather than null.
        filters = new ArrayList<>();
        Resources assetsResource = getResources();
        if (assetsResource == null) {
            return;
        }
        // Any exception (missing resource, class or constructor, or a failed cast) ends the loop,
        // and filters added before it stay.
        try {
            iconResId = ResourceUtils.getResourceId(assetsResource, "icon",
                    "drawable", getKey());
            String[] filterClassNames = ResourceUtils.getStringArrayResource(assetsResource, "filter_class_name",
                    getKey());
            int length = filterClassNames.length;
            // Instantiate each filter class listed in the plugin's resources
            for (int i = 0; i < length; i++) {
                // For example, the name "Sepia" loads the class filters.Sepia.
                Class<?> clazz = classLoader.loadClass("filters." + filterClassNames[i]);
                Constructor<?> constructor = clazz.getConstructor(Resources.class);
                GPUImageFilter filter = (GPUImageFilter) constructor.newInstance(getResources());
                // Instances that do not implement IPluginFilter are dropped without any report.
                if (filter instanceof IPluginFilter) {
                    filters.add(filter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /**
     * With three filters, getPreviewIds must hold six entries. An iconResId left at its default of
     * 0 fails the check.
     */
    @Override
    public boolean isReady() {
        // the base entries must number exactly two per loaded filter
        return super.isReady() && iconResId > 0 && filters != null && filters.size() > 0 &&
                getPreviewIds().size() == filters.size() * 2;
    }

    public int getIconId() {
        return iconResId;
    }

    private DexClassLoader createClassLoader(Context context, String path) {
        String libPath = context.getApplicationInfo().nativeLibraryDir;
        DexClassLoader classLoader = null;
        try {
            // Dex output goes to the app-private "cache" directory, native libraries resolve from
            // the app's nativeLibraryDir, and the app's class loader acts as parent.
            File f = context.getDir("cache", Context.MODE_PRIVATE);
            classLoader = new DexClassLoader(path, f.getAbsolutePath(), libPath,
                    context.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classLoader;
    }

}
