/*
 * Seeds the two bundled filter packages and builds the filter groups the editor shows.
 * initLocalData, run directly or on a parallel thread through initLocalDataAsync, copies both raw
 * resources into the filter directory when they are missing. On first run, or on the one-time
 * upgrade check, it first clears the filter table and directory and then records each loadable
 * package with priority 0 or 1. loadFilterGroups turns the records from LocalResManager into
 * FilterGroups of FilterItems and keeps them in the singleton's shared list.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageOESFilter;
import com.library.gpuimage.IPluginFilter;
import com.library.utils.AppPreferences;
import com.library.utils.RawResourceUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.module.db.DatabaseManager;
import com.module.db.FilterDao;
import com.module.db.PrioritizedRecord;
import com.module.store.LocalResManager;
import com.module.store.StorePaths;
import com.snail.utilsdk.ConfigUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppStatsInitializer {
    /**
     * Two "Original" entries with the same label and icon, one wrapping a plain GPUImageFilter and
     * one wrapping the OES variant.
     */
    public static FilterItem gpuFilter = new FilterItem("Original", R.drawable.icon_filter_1, new GPUImageFilter());
    public static FilterItem oesFilter = new FilterItem("Original", R.drawable.icon_filter_1, new GPUImageOESFilter());
    /**
     * Both file names come from the app config once, when the class is initialized, so the
     * application context must already exist by then.
     */
    private static final String localFilterName1 = ConfigUtils.getConfig(AppApplication.getAppContext()).optString("LOCAL_FILTER_NAME_1");
    private static final String localFilterName2 = ConfigUtils.getConfig(AppApplication.getAppContext()).optString("LOCAL_FILTER_NAME_2");
    private List<FilterGroup> filterGroups = new ArrayList<>();

    private AppStatsInitializer() {}

    public static AppStatsInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class creates the singleton on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final AppStatsInitializer INSTANCE = new AppStatsInitializer();
    }

    /**
     * Always passes refresh=true, so every call rebuilds the groups from storage.
     */
    public List<FilterGroup> getFilterGroups() {
        return loadFilterGroups(true);
    }

    public static void initLocalDataAsync() {
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                initLocalData();
            }
        });
    }

    /**
     * Returns true at most once. That needs the "_12" flag unset, differing firstInstallTime and
     * lastUpdateTime (an update, not a fresh install), and versionCode 12; the flag is then set. A
     * fresh install of version 12 returns false, and a failed package lookup is printed and also
     * gives false.
     */
    private static boolean isVersionUpgrade() {
        boolean isInitFilterRaw = AppPreferences.getBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA_12");
        if (!isInitFilterRaw) {
            PackageManager pm = AppApplication.getAppContext().getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(AppApplication.getAppContext().getPackageName(), 0);
                if (pi.firstInstallTime != pi.lastUpdateTime && pi.versionCode == 12) {
                    AppPreferences.putBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA_12", true);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes depth-first because File.delete cannot remove a non-empty directory, and returns
     * false at the first child that fails.
     */
    private static boolean deleteRecursive(File root) {
        if (root.isDirectory()) {
            String[] s = root.list();
            if (s == null) {
                return true;      // return true because we failed to get children
            }
            for (String child : s) {
                if (!deleteRecursive(new File(root, child))) {
                    return false;    // fast fail
                }
            }
        }
        return root.delete();
    }

    /**
     * Does blocking file and database work on the calling thread.
     */
    public static void initLocalData() {
        boolean isInitFilterRaw = AppPreferences.getBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA");
        FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();
        // Kept in a local because isVersionUpgrade sets its flag the first time it returns true;
        // calling it again at the second check would return false and skip registration after the
        // wipe.
        boolean isVersionUpgrade = isVersionUpgrade();
        // Wiping the table and directory forces both files to be copied again below.
        if (!isInitFilterRaw || isVersionUpgrade) {
            filterDao.deleteAll();
            deleteRecursive(new File(StorePaths.filterDir));
        }
        File localFile1 = new File(StorePaths.filterDir + "/" + localFilterName1);
        File localFile2 = new File(StorePaths.filterDir + "/" + localFilterName2);
        // The copy steps run on every call, so a deleted file is restored even when already
        // initialized, but it is only re-recorded on the reset path.
        if (!localFile1.exists()) {
            RawResourceUtils.copyToFile(AppApplication.getAppContext(), R.raw.portrait, localFile1.getAbsolutePath());
        }
        if (!localFile2.exists()) {
            RawResourceUtils.copyToFile(AppApplication.getAppContext(), R.raw.sweet, localFile2.getAbsolutePath());
        }
        // Records are written only on the same path as the wipe, so existing rows are not
        // duplicated.
        if (!isInitFilterRaw || isVersionUpgrade) {
            FilterPlugin loader = new FilterPlugin(localFile1.getAbsolutePath());
            // A package that fails to load stays on disk but gets no record.
            if (loader.isReady()) {
                PrioritizedRecord ret = new PrioritizedRecord();
                ret.setKey(loader.getKey());
                ret.setPath(localFile1.getAbsolutePath());
                ret.setPriority(0);
                ret.setPluginVersion(loader.getVersion());
                filterDao.save(ret);
            }
            FilterPlugin loader1 = new FilterPlugin(localFile2.getAbsolutePath());
            if (loader1.isReady()) {
                PrioritizedRecord ret = new PrioritizedRecord();
                ret.setKey(loader1.getKey());
                ret.setPath(localFile2.getAbsolutePath());
                ret.setPriority(1);
                ret.setPluginVersion(loader1.getVersion());
                filterDao.save(ret);
            }
        }
        // Set only after the steps above; if one of them throws, the flag stays unset and the next
        // run wipes and reseeds again.
        AppPreferences.putBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA", true);
    }

    /**
     * With refresh false, a non-empty cache is returned as is and an empty one is rebuilt. Callers
     * get the singleton's own list, which later rebuilds clear and refill.
     */
    public List<FilterGroup> loadFilterGroups(boolean refresh) {
        if (refresh || filterGroups.size() == 0) {
            filterGroups.clear();
        } else {
            return filterGroups;
        }

        // idx counts every record, including skipped ones, so filterType is the 1-based record
        // position: if record 2 is not ready, record 3's items still get 3.
        int idx = 1;
        List<PrioritizedRecord> ret = LocalResManager.getInstance().getFilters();
        for (PrioritizedRecord ele : ret) {
            // Every handle must be a FilterPlugin, otherwise the cast throws.
            FilterPlugin loader = ele.getResource();
            if (loader.isReady()) {
                List<GPUImageFilter> filters = loader.getFilters();
                List<FilterItem> items = new ArrayList<>();
                for (GPUImageFilter gpuImageFilter : filters) {
                    // Filters without IPluginFilter are dropped, since their name and icon come
                    // from that interface; a group may end up with no items.
                    if (gpuImageFilter instanceof IPluginFilter) {
                        IPluginFilter plugin = (IPluginFilter) gpuImageFilter;
                        FilterItem item = new FilterItem(plugin.getFilterName(), loader.getKey(), loader.getResources(), plugin.getPreviewIconId(), gpuImageFilter);
                        item.filterType = idx;
                        items.add(item);
                    }
                }
                FilterGroup group = new FilterGroup(loader.getTitle(), loader.getKey(), items, false);
                filterGroups.add(group);
            }
            idx++;
        }
        return filterGroups;
    }
}
