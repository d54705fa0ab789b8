/*
 * Translates Template objects to rows of the TEMPLATE table and back. Four places fix the column
 * order id, index, path, key, pluginVersion and must stay in step: the CREATE statement, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets. Inserting a
 * template with a null id lets SQLite's autoincrement pick the id, which is then set back on the
 * object.
 */
package com.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMPLATE", as greenDAO's generator writes it for the Template entity.
 */
public class TemplateDao extends AbstractDao<Template, Long> {

    public static final String TABLENAME = "TEMPLATE";

    /**
     * Properties of entity Template.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments: ordinal (also the cursor offset), Java property name, primary-key flag, SQL
         * column name.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property key = new Property(3, String.class, "key", false, "KEY");
        public final static Property pluginVersion = new Property(4, int.class, "pluginVersion", false, "PLUGIN_VERSION");
    }

    public TemplateDao(DaoConfig config) {
        super(config);
    }

    public TemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The double quotes let INDEX, an SQL keyword, serve as a column name. The int fields map
        // to NOT NULL columns, and PATH and KEY may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INDEX\" INTEGER NOT NULL ," + // 1: index
                "\"PATH\" TEXT," + // 2: path
                "\"KEY\" TEXT," + // 3: key
                "\"PLUGIN_VERSION\" INTEGER NOT NULL );"); // 4: pluginVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Template entity) {
        // Because null fields are left unbound below, the clear keeps those slots NULL instead of
        // reusing a value bound for an earlier template.
        stmt.clearBindings();
        Long id = entity.getId();
        // Position = ordinal + 1. With the id unbound, SQLite assigns the next autoincrement row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
        stmt.bindLong(5, entity.getPluginVersion());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Template entity) {
        // Same bindings as the DatabaseStatement version above, for a raw SQLiteStatement; both
        // must be kept alike.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
        stmt.bindLong(5, entity.getPluginVersion());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first cursor column of this entity, and the id is read from offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Template readEntity(Cursor cursor, int offset) {
        // isNull guards the id, path and key so NULL becomes Java null; the two NOT NULL int
        // columns are read with getInt directly.
        Template entity = new Template( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // index
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
                cursor.getInt(offset + 4) // pluginVersion
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Template entity, int offset) {
        // Refreshes every field of an existing template from the row, using the same offsets as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        // Because setPath resets the cached parser, a reloaded path is parsed again on the next
        // getResource.
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPluginVersion(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Template entity, long rowId) {
        // Puts the row id SQLite generated on the template and hands it back as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Template entity) {
        // Returns null for a null template rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Template entity) {
        // The template must not be null; returns true once an id is set, whether from the
        // constructor, setId or an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true permits update calls to rewrite TEMPLATE rows matched by id.
        return true;
    }

}
