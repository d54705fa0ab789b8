/*
 * Maps PrioritizedRecord objects to rows of the FILTER table and back. Columns keep one fixed
 * order: id, priority, path, key, pluginVersion. The CREATE statement, the Properties ordinals,
 * the bind indexes (ordinal plus one) and the cursor offsets must all agree, so a column that is
 * added or moved has to change in all four places. The id is an autoincrement primary key: when a
 * record is saved without one, the new row id is written back after the insert.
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
 * DAO for table "FILTER", as greenDAO's generator writes it for the Filter entity (PrioritizedRecord).
 */
public class FilterDao extends AbstractDao<PrioritizedRecord, Long> {

    public static final String TABLENAME = "FILTER";

    /**
     * Properties of entity PrioritizedRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used as the cursor offset; the last is the
         * column name in SQL; true marks the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property priority = new Property(1, int.class, "priority", false, "PRIORITY");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property key = new Property(3, String.class, "key", false, "KEY");
        public final static Property pluginVersion = new Property(4, int.class, "pluginVersion", false, "PLUGIN_VERSION");
    }

    public FilterDao(DaoConfig config) {
        super(config);
    }

    public FilterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PRIORITY and PLUGIN_VERSION are NOT NULL because they come from Java ints, which always
        // carry a value; PATH and KEY accept null.
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRIORITY\" INTEGER NOT NULL ," + // 1: priority
                "\"PATH\" TEXT," + // 2: path
                "\"KEY\" TEXT," + // 3: key
                "\"PLUGIN_VERSION\" INTEGER NOT NULL );"); // 4: pluginVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrioritizedRecord entity) {
        // A null field binds nothing, so clearing first leaves that slot NULL instead of holding a
        // value bound for an earlier entity on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, so column ordinal 0 binds at 1. A null id stays
            // unbound, and SQLite then assigns the next autoincrement id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPriority());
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
    protected final void bindValues(SQLiteStatement stmt, PrioritizedRecord entity) {
        // Same bindings as the method above, for a plain SQLiteStatement; the two must change
        // together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPriority());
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
        // offset is the cursor column where this entity's columns begin, and the id sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PrioritizedRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that a NULL id stays null and is not read as
        // a number. The int columns are NOT NULL, so they are read directly.
        PrioritizedRecord entity = new PrioritizedRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // priority
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
                cursor.getInt(offset + 4) // pluginVersion
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PrioritizedRecord entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPriority(cursor.getInt(offset + 1));
        // Going through setPath also drops the record's opened pack, so a reloaded path is opened
        // anew on the next getResource.
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPluginVersion(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PrioritizedRecord entity, long rowId) {
        // Copies the row id SQLite assigned onto the entity, so the object holds its key from now
        // on, and returns that id as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PrioritizedRecord entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PrioritizedRecord entity) {
        // Expects a non-null entity; true once the record has an id, set through the constructor,
        // setId or an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update calls rewrite existing FILTER rows by their id.
        return true;
    }

}
