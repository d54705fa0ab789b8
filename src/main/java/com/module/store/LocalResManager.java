/*
 * Keeps a local database of installed stickers, filters and templates in step with plugin
 * packages, and posts each change on the default EventBus as an OnStoreResEvent. addResource
 * parses the plugin at a path, deletes any stored rows with the same key (each deletion posts
 * DELETE), appends a new row after the current highest order value, then posts ADD. The find
 * methods look a row up by key, and the get methods return all rows in ascending order with
 * not-ready resources removed. Only getInstance and addResource are synchronized; the delete, find
 * and get methods take no lock.
 */
package com.module.store;

import com.module.db.DatabaseManager;
import com.module.db.FilterDao;
import com.module.db.PrioritizedRecord;
import com.module.db.Sticker;
import com.module.db.StickerDao;
import com.module.db.Template;
import com.module.db.TemplateDao;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import unnamed.EnterFuncParser;
import unnamed.FilterPlugin;
import unnamed.PluginContext;
import unnamed.PluginContract;

public class LocalResManager {
    private static LocalResManager instance;

    /**
     * Lazily created singleton; the lock makes concurrent first calls share one instance.
     */
    public static synchronized LocalResManager getInstance() {
        if (instance == null) {
            instance = new LocalResManager();
        }
        return instance;
    }

    /**
     * Returns false without touching the database when the plugin at path is not ready, and true
     * otherwise. If resourceType matches none of the three branches (for example null), nothing is
     * stored, no event is posted, and it still returns true. Being synchronized, two adds on this
     * instance cannot interleave their delete-then-append steps.
     */
    public synchronized boolean addResource(ResType resourceType, String path) {
        PluginContract resource = null;
        if (resourceType == ResType.STICKER) {
            PluginContext mStickerPlugin = new PluginContext(path);
            resource = mStickerPlugin;
            if (!mStickerPlugin.isReady()) {
                return false;
            }
            StickerDao stickerDao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
            // Deleting rows that share the plugin key makes re-adding a plugin a replacement
            // rather than a duplicate; subscribers see one DELETE per old row before the ADD.
            List<Sticker> list = stickerDao.queryBuilder().where(StickerDao.Properties.key.eq(mStickerPlugin.getKey())).list();
            if (list != null && list.size() > 0) {
                for (Sticker sticker : list) {
                    this.deleteSticker(sticker);
                }
            }

            // New entries go after the highest existing index
            int index = (int) stickerDao.count();
            List<Sticker> orderList = stickerDao.queryBuilder().orderAsc(StickerDao.Properties.index).list();
            if (orderList != null && orderList.size() > 0) {
                index = orderList.get(orderList.size() - 1).getIndex() + 1;
            }

            Sticker sticker2 = new Sticker();
            sticker2.setIndex(index);
            sticker2.setPath(path);
            sticker2.setKey(mStickerPlugin.getKey());
            sticker2.setPluginVersion(Integer.valueOf(mStickerPlugin.getVersion()));

            // greenDAO's save inserts an entity that has no key yet, so the new sticker becomes a
            // fresh row.
            stickerDao.save(sticker2);

        } else if (resourceType == ResType.FILTER) {
            FilterPlugin filterPlugin = new FilterPlugin(path);
            resource = filterPlugin;
            if (!filterPlugin.isReady()) {
                return false;
            }

            FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();
            // Same replace-by-key step as for stickers, but against the filter table.
            List<PrioritizedRecord> list = filterDao.queryBuilder().where(FilterDao.Properties.key.eq(filterPlugin.getKey())).list();
            if (list != null && list.size() > 0) {
                for (PrioritizedRecord PrioritizedRecord : list) {
                    this.deleteFilter(PrioritizedRecord);
                }
            }

            // Filters are ordered by priority instead of index; priorities 1 and 4 give the new
            // filter priority 5, and an empty table gives 0.
            int index = (int) filterDao.count();
            List<PrioritizedRecord> orderList = filterDao.queryBuilder().orderAsc(FilterDao.Properties.priority).list();
            if (orderList != null && orderList.size() > 0) {
                index = orderList.get(orderList.size() - 1).getPriority() + 1;
            }

            PrioritizedRecord PrioritizedRecord2 = new PrioritizedRecord();
            PrioritizedRecord2.setPriority(index);
            PrioritizedRecord2.setPath(path);
            PrioritizedRecord2.setKey(filterPlugin.getKey());
            PrioritizedRecord2.setPluginVersion(Integer.valueOf(filterPlugin.getVersion()));

            filterDao.save(PrioritizedRecord2);

        } else if (resourceType == ResType.TEMPLATE) {
            EnterFuncParser templatePlugin = new EnterFuncParser(path);
            resource = templatePlugin;
            if (!templatePlugin.isReady()) {
                return false;
            }

            TemplateDao templateDao = DatabaseManager.getInstance().getDaoSession().getTemplateDao();
            // Same replace-by-key step, against the template table.
            List<Template> list = templateDao.queryBuilder().where(TemplateDao.Properties.key.eq(templatePlugin.getKey())).list();
            if (list != null && list.size() > 0) {
                for (Template Template : list) {
                    this.deleteTemplate(Template);
                }
            }

            // Same append rule using the template index: existing indexes 3 and 7 give 8.
            int index = (int) templateDao.count();
            List<Template> orderList = templateDao.queryBuilder().orderAsc(TemplateDao.Properties.index).list();
            if (orderList != null && orderList.size() > 0) {
                index = orderList.get(orderList.size() - 1).getIndex() + 1;
            }

            Template Template2 = new Template();
            Template2.setIndex(index);
            Template2.setPath(path);
            Template2.setKey(templatePlugin.getKey());
            Template2.setPluginVersion(Integer.valueOf(templatePlugin.getVersion()));

            templateDao.save(Template2);

        }
        // resource stays null only when no branch ran, so ADD is posted only for a stored row.
        if (resource != null) {
            OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.ADD, resourceType, resource.getKey());
            EventBus.getDefault().post(event);
        }
        return true;
    }

    /**
     * Returns false for null without posting anything; otherwise deletes the row and posts DELETE
     * with its key. addResource relies on this to announce replaced entries.
     */
    public boolean deleteSticker(Sticker sticker) {
        if (sticker == null) {
            return false;
        }

        StickerDao stickerDao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
        stickerDao.delete(sticker);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.STICKER, sticker.getKey());
        EventBus.getDefault().post(event);
        return true;
    }

    public boolean deleteFilter(PrioritizedRecord PrioritizedRecord) {
        if (PrioritizedRecord == null) {
            return false;
        }

        FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();
        filterDao.delete(PrioritizedRecord);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.FILTER, PrioritizedRecord.getKey());
        EventBus.getDefault().post(event);
        return true;
    }

    public boolean deleteTemplate(Template template) {
        if (template == null) {
            return false;
        }

        TemplateDao templateDao = DatabaseManager.getInstance().getDaoSession().getTemplateDao();
        templateDao.delete(template);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.TEMPLATE, template.getKey());
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * Returns the first matching row when several share the key, or null when none does.
     */
    public Sticker findSticker(String key) {
        StickerDao stickerDao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
        List<Sticker> list = stickerDao.queryBuilder().where(StickerDao.Properties.key.eq(key)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public PrioritizedRecord findFilter(String key) {
        FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();
        List<PrioritizedRecord> list = filterDao.queryBuilder().where(FilterDao.Properties.key.eq(key)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public Template findTemplate(String key) {
        TemplateDao templateDao = DatabaseManager.getInstance().getDaoSession().getTemplateDao();
        List<Template> list = templateDao.queryBuilder().where(TemplateDao.Properties.key.eq(key)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns stickers in ascending index order. Not-ready entries are removed only from the
     * returned list; their rows stay in the database.
     */
    public List<Sticker> getStickers() {
        StickerDao stickerDao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
        List<Sticker> list = stickerDao.queryBuilder().orderAsc(StickerDao.Properties.index).list();
        Iterator<Sticker> iterator = list.iterator();

        // Drop entries whose resource is no longer usable
        while (iterator.hasNext()) {
            Sticker item = iterator.next();
            PluginContract plugin = item.getResource();
            if (!plugin.isReady()) {
                iterator.remove();
            }
        }

        return list;
    }

    /**
     * Ordered by ascending priority; as with stickers, not-ready filters are only dropped from the
     * returned list.
     */
    public List<PrioritizedRecord> getFilters() {
        FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();

        List<PrioritizedRecord> list = filterDao.queryBuilder().orderAsc(FilterDao.Properties.priority).list();
        Iterator<PrioritizedRecord> iterator = list.iterator();

        while (iterator.hasNext()) {
            PrioritizedRecord item = iterator.next();
            PluginContract plugin = item.getResource();
            if (!plugin.isReady()) {
                iterator.remove();
            }
        }

        return list;
    }

    /**
     * Ordered by ascending index, with not-ready templates left out of the list but kept in
     * storage.
     */
    public List<Template> getTemplates() {
        TemplateDao templateDao = DatabaseManager.getInstance().getDaoSession().getTemplateDao();

        List<Template> list = templateDao.queryBuilder().orderAsc(TemplateDao.Properties.index).list();
        Iterator<Template> iterator = list.iterator();

        while (iterator.hasNext()) {
            Template item = iterator.next();
            PluginContract plugin = item.getResource();
            if (!plugin.isReady()) {
                iterator.remove();
            }
        }

        return list;
    }

    /**
     * Chooses the branch in addResource and is carried in each OnStoreResEvent so subscribers know
     * which table changed.
     */
    public enum ResType {
        STICKER, FILTER, TEMPLATE
    }
}
