/*
 * Plain holder that pairs a GPUImage filter with its title, icon resource and optional image path,
 * plus mutable selection and type fields. The resources field defaults to the application's
 * resources at construction. Only the second constructor replaces it, and only that constructor
 * sets imagePath.
 */
package unnamed;

import android.content.res.Resources;

import com.library.gpuimage.GPUImageFilter;
import com.module.AppApplication;

public class FilterItem {
    public GPUImageFilter filter;
    public int iconResId;
    public String title;
    public int filterType;
    public String imagePath;
    public Resources resources = AppApplication.getAppContext().getResources();

    public FilterItem(String title, int iconResId, GPUImageFilter filter) {
        this.title = title;
        this.iconResId = iconResId;
        this.filter = filter;
    }

    public boolean selected;

    public FilterItem(String title, String imagePath, Resources resources, int iconResId, GPUImageFilter filter) {
        this.title = title;
        this.resources = resources;
        this.iconResId = iconResId;
        this.filter = filter;
        this.imagePath = imagePath;
    }
}
