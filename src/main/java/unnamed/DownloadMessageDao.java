/*
 * Stores DownloadTask records through a content provider at DownloadContract.CONTENT_URI, keyed by
 * the task_id column. save does an upsert: it looks the task up with findByTaskId, then inserts or
 * updates. Every method catches and prints exceptions instead of throwing, so failures show up
 * only as null, an empty list or a missing write.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 下载消息的数据库读写
 */
public class DownloadMessageDao implements DownloadMessageStore {
    /**
     * Lazily created by getInstance and holding the application context.
     */
    private static DownloadMessageDao instance;

    private Context context;

    public static synchronized DownloadMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadMessageDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so callers can create instances outside the shared one returned by getInstance.
     */
    public DownloadMessageDao(Context context) {
        this.context = context;
    }

    @Override
    public void save(final DownloadTask downloadMessage) {
        ContentValues values = new ContentValues();
        downloadMessage.writeTo(values,"download_message");

        final String taskId = downloadMessage.getTaskId();
        try {
            // If the lookup fails, it returns null, and the row is inserted rather than updated.
            if (findByTaskId(taskId) == null) {
                context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
            } else {
                context.getContentResolver().update(DownloadContract.CONTENT_URI,values, "task_id = ?",new String[]{taskId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public DownloadTask findByTaskId(String taskId) {
        String selection = "task_id = ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null, selection, new String[]{taskId}, null);

            // No cursor or no rows gives null. Only the first matching row is read.
            if (cursor == null || !cursor.moveToFirst()) return null;

            DownloadTask downloadMessage = new DownloadTask();
            downloadMessage.readFrom(cursor,"download_message");
            return downloadMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (cursor != null) {cursor.close();}
        }

        return null;
    }

    /**
     * Returns an empty list on error. An exception partway through keeps the tasks already read.
     */
    @Override
    public ArrayList<DownloadTask> findAll() {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    DownloadTask downloadMessage = new DownloadTask();
                    downloadMessage.readFrom(cursor,"download_message");
                    list.add(downloadMessage);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }  finally {
            if (cursor != null) {cursor.close();}
        }
        return list;
    }

    @Override
    public void deleteByTaskId(String taskId) {
        String selection = "task_id = ?";
        try {
            context.getContentResolver().delete(DownloadContract.CONTENT_URI,selection,new String[]{taskId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
