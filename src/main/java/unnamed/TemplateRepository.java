/*
 * Builds the template list for a photo count. Installed templates from LocalResManager whose count
 * matches come first as ready entries. When withStore is set, store items with the same picture
 * count are then gathered from every parsed store tab and added as NO_READY entries. One map of
 * package keys is shared by both passes and handed to TemplateListUtils, so a package appears at
 * most once.
 */
package unnamed;

import com.module.db.Template;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.activity.StorePageParser;
import com.module.store.bean.StorePageBean;
import com.module.store.bean.TemplateItemBean;
import com.module.template.bean.TemplatePackageDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The templates for a number of photos: the installed ones (ready to apply) first, then the store's
 * templates for that count that are not installed yet (to download).
 */
public class TemplateRepository {
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls share one instance.
     */
    private static TemplateRepository instance;

    public static synchronized TemplateRepository getInstance() {
        if (instance == null) {
            instance = new TemplateRepository();
        }
        return instance;
    }

    public List<TemplatePackageDataBean> getTemplates(int photoCount, boolean withStore) {
        List<TemplatePackageDataBean> templates = new ArrayList<>();
        // package names already listed; the store's tabs list a template more than once (banner, category)
        Map<String, Object> listed = new HashMap<>();
        for (Template template : LocalResManager.getInstance().getTemplates()) {
            EnterFuncParser info = template.getResource();
            // Every installed template is recorded, even one of another photo count, so the store
            // pass never offers a template that is already installed.
            listed.put(info.getKey(), template);
            if (info.getCount() == photoCount) {
                templates.add(new TemplatePackageDataBean(info, info.getTitle()));
            }
        }
        if (!withStore) {
            return templates;
        }
        List<StorePageBean> tabs = new ArrayList<>();
        StorePageParser.parseTabs(tabs, ShopDataManager.getInstance().getData());
        for (StorePageBean tab : tabs) {
            // A tab for which this returns null adds nothing and is skipped.
            List<TemplateItemBean> items = TemplateListUtils.collectTemplateItems(listed, tab);
            if (items == null) {
                continue;
            }
            for (TemplateItemBean item : items) {
                // Example: with photoCount 2, a store item for 2 pictures whose package is neither
                // installed nor seen in an earlier tab is added and recorded. The same package met
                // in a later tab is then skipped.
                if (item.templatePicCount == photoCount && !listed.containsKey(item.packageName)) {
                    listed.put(item.packageName, item);
                    templates.add(new TemplatePackageDataBean(item.needReward, item.storeImageUrl, item.title,
                            item.downloadUrl, item.packageName, item.pluginVersion, TemplatePackageDataBean.TYPE.NO_READY));
                }
            }
        }
        return templates;
    }
}
