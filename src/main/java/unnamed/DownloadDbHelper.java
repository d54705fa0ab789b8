/*
 * Opens download.db at version 1 and creates its download_message table on first use; the four
 * data methods pass straight through to the readable or writable database, with the table named by
 * the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database behind DLProvider: one table, download_message, one row per task id.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "download.db";
    /**
     * Raising this runs onUpgrade, which drops the table and so loses every saved record.
     */
    private static final int DB_VERSION = 1;

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is UNIQUE: a second insert with the same id fails, and insert then returns -1.
        db.execSQL("CREATE TABLE download_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT UNIQUE,"
                + " url TEXT, dir TEXT, file_name TEXT, temp_file_name TEXT, current_length INTEGER,"
                + " total_length INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS download_message");
        onCreate(db);
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null; the caller owns the cursor and must close it.
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, 0 when none match.
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }
}
