/*
 * Gives one session its DAOs for the three tables. Each DAO gets its own clone of the config from
 * DaoMaster with an identity scope of the chosen type, so entity caches belong to the session.
 * clear empties those caches.
 */
package com.module.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session, as greenDAO's generator writes it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stickerDaoConfig;
    private final DaoConfig filterDaoConfig;
    private final DaoConfig templateDaoConfig;

    private final StickerDao stickerDao;
    private final FilterDao filterDao;
    private final TemplateDao templateDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set up next belongs to this session only, and not to
        // the config shared in DaoMaster's map.
        stickerDaoConfig = daoConfigMap.get(StickerDao.class).clone();
        stickerDaoConfig.initIdentityScope(type);

        filterDaoConfig = daoConfigMap.get(FilterDao.class).clone();
        filterDaoConfig.initIdentityScope(type);

        templateDaoConfig = daoConfigMap.get(TemplateDao.class).clone();
        templateDaoConfig.initIdentityScope(type);

        stickerDao = new StickerDao(stickerDaoConfig, this);
        filterDao = new FilterDao(filterDaoConfig, this);
        templateDao = new TemplateDao(templateDaoConfig, this);

        registerDao(Sticker.class, stickerDao);
        // FilterDao is registered under PrioritizedRecord, the entity class it stores, so
        // session-level calls given a PrioritizedRecord are routed to it.
        registerDao(PrioritizedRecord.class, filterDao);
        registerDao(Template.class, templateDao);
    }

    public void clear() {
        // Empties each DAO's cache; after this, loads read from the database again instead of
        // returning objects already held.
        stickerDaoConfig.clearIdentityScope();
        filterDaoConfig.clearIdentityScope();
        templateDaoConfig.clearIdentityScope();
    }

    public StickerDao getStickerDao() {
        return stickerDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

}
