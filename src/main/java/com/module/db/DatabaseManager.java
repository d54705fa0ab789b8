package com.module.db;

import com.module.AppApplication;

/**
 * Opens the app's resource database (installed sticker, filter and template packs) once and hands
 * out its one DaoSession.
 */
public class DatabaseManager {
    public static final String DB_NAME = "resource.db";

    private static DatabaseManager instance;

    private final DaoSession daoSession;

    private DatabaseManager() {
        // DevOpenHelper drops all tables whenever the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppApplication.getAppContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized, so only one instance is made. The first caller opens the database on its own
     * thread.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
