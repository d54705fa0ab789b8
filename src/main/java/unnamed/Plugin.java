package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.module.AppApplication;
import com.module.edit.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource pack: an apk-shaped zip (a manifest giving the package name and version code, and
 * compiled resources) opened from a path. Every pack has a string "title" and an array "preview"
 * of the drawables its detail screen shows; subclasses read the rest of their resources after
 * {@link #loadFilters()}.
 */
public abstract class Plugin implements PluginContract {
    private final String path;
    private String key;
    private int version;
    private String title;
    private Resources resources;
    private List<Integer> previewIds = new ArrayList<>();

    protected Plugin(String path) {
        this.path = path;
    }

    /**
     * Opens the pack: package name and version from its manifest, then its resources, title and
     * preview ids. Leaves the pack not ready when the file is missing or is not a pack.
     */
    protected void loadFilters() {
        // Leaves key, resources and title null, so isReady stays false.
        if (path == null || !new File(path).isFile()) {
            return;
        }
        Context context = AppApplication.getAppContext();
        // Null when the file is not an apk-shaped archive.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return;
        }
        try {
            // If this fails, key stays unset, so a half-opened pack never reports ready.
            resources = ResourceUtils.createResources(context, path);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The package name must be set before the lookups below, since they search resources under
        // it.
        key = info.packageName;
        version = info.versionCode;
        title = ResourceUtils.getStringResource(resources, "title", key);
        // Read last, after key and resources exist, because getIdArray needs both.
        previewIds = getIdArray("preview");
    }

    /**
     * The resource ids listed in the pack's array of the given name; empty when it has none.
     */
    protected List<Integer> getIdArray(String name) {
        List<Integer> ids = new ArrayList<>();
        // Resources are searched under the pack's package name, so call this only after
        // loadFilters has opened the pack.
        int arrayId = ResourceUtils.getResourceId(resources, name, "array", key);
        if (arrayId == 0) {
            return ids;
        }
        TypedArray array = resources.obtainTypedArray(arrayId);
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a resource gives 0.
            ids.add(array.getResourceId(i, 0));
        }
        // Recycled once read, as the system requires of TypedArrays.
        array.recycle();
        return ids;
    }

    @Override
    public boolean isReady() {
        // True only after loadFilters has opened the pack and found its title.
        return resources != null && key != null && title != null;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public Resources getResources() {
        return resources;
    }

    public List<Integer> getPreviewIds() {
        return previewIds;
    }
}
