package com.snail.statics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.snail.statics.task.TaskType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The queued events in SQLite, one table for the three queues. A fetched record is marked in
 * flight so no other fetch takes it; after the upload it is deleted (send) or put back (save).
 */
public class EventDatabase extends SQLiteOpenHelper {
    static final String NAME = "snail_statics.db";
    private static final String TABLE = "events";

    private EventDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    /**
     * Opens the database. The process that uploads (owner) puts back the records that a previous
     * run left in flight.
     */
    public static EventDatabase open(Context context, boolean owner) {
        EventDatabase database = new EventDatabase(context.getApplicationContext());
        if (owner) {
            ContentValues values = new ContentValues();
            values.put("in_flight", 0);
            // Only the owner resets, since a second process resetting would free records the owner
            // is uploading at that moment.
            database.getWritableDatabase().update(TABLE, values, "in_flight = ?", new String[]{"1"});
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reused, so ordering by id is oldest first and a
        // deleted id is not given to a new record.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " json TEXT NOT NULL, in_flight INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insert(TaskType type, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("json", json.toString());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Up to max waiting records of the queue, oldest first, now marked in flight.
     */
    public synchronized List<TaskRecord> fetch(TaskType type, int max) {
        List<TaskRecord> records = new ArrayList<>();
        // SQLite reads a negative LIMIT as no limit, so max of zero or less returns an empty list
        // here instead of every waiting record.
        if (max <= 0) {
            return records;
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"id", "json"}, "type = ? AND in_flight = 0",
                new String[]{type.name()}, null, null, "id", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                records.add(new TaskRecord(cursor.getLong(0), type, cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        // Marked after the cursor is closed. The method is synchronized, so no other fetch in this
        // process reads these rows between the query and the update.
        ContentValues values = new ContentValues();
        values.put("in_flight", 1);
        for (TaskRecord record : records) {
            db.update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getId())});
        }
        return records;
    }

    /**
     * Records of the queue waiting to be sent (not in flight).
     */
    public synchronized int count(TaskType type) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE type = ? AND in_flight = 0",
                new String[]{type.name()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void removeById(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void removeByIds(long[] ids) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so all the deletes are committed together or none are.
        db.beginTransaction();
        try {
            for (long id : ids) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uploaded: the records are deleted.
     */
    public synchronized void send(List<TaskRecord> records) {
        long[] ids = new long[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = records.get(i).getId();
        }
        // An id that is no longer stored deletes nothing.
        removeByIds(ids);
    }

    /**
     * Not uploaded: the records wait in their queues again.
     */
    public synchronized void save(List<TaskRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // saveRecord gets the same database object from this helper, so its updates join this
        // transaction.
        db.beginTransaction();
        try {
            for (TaskRecord record : records) {
                saveRecord(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Puts the record back in its queue; one that is no longer stored is stored again.
     */
    public synchronized void saveRecord(TaskRecord record) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("in_flight", 0);
        // Zero rows updated means the row is gone. It is inserted again under a new id, while the
        // record object keeps the old one.
        if (db.update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getId())}) == 0) {
            // values already holds in_flight 0, so the new row waits in its queue.
            values.put("type", record.getType().name());
            values.put("json", record.getJson());
            db.insert(TABLE, null, values);
        }
    }
}
