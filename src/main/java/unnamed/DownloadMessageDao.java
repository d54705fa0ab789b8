package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 下载消息的数据库读写
 */
public class DownloadMessageDao implements DownloadMessageStore {
    private Context context;

    public DownloadMessageDao(Context context) {
        this.context = context;
    }

    @Override
    public void save(final DownloadMessage downloadMessage) {
        // Upsert keyed by task_id: an existing row is updated, otherwise a new one is inserted.
        // Failures are only printed, so callers cannot tell that a save failed.
        ContentValues values = new ContentValues();
        downloadMessage.writeTo(values,"download_message");

        final String taskId = downloadMessage.getTaskId();
        try {
            // findByTaskId also returns null when the query throws, so a failed lookup leads to an
            // insert.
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
    public DownloadMessage findByTaskId(String taskId) {
        String selection = "task_id = ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null, selection, new String[]{taskId}, null);

            // No match and a null cursor both yield null, and the finally block still closes the
            // cursor.
            if (cursor == null || !cursor.moveToFirst()) return null;

            DownloadMessage downloadMessage = new DownloadMessage();
            downloadMessage.readFrom(cursor,"download_message");
            return downloadMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (cursor != null) {cursor.close();}
        }

        return null;
    }

    @Override
    public ArrayList<DownloadMessage> findAll() {
        // Never returns null. On error it returns the rows read before the failure.
        ArrayList<DownloadMessage> list = new ArrayList<DownloadMessage>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    DownloadMessage downloadMessage = new DownloadMessage();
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
            // Deleting an id with no matching row is not an error.
            context.getContentResolver().delete(DownloadContract.CONTENT_URI,selection,new String[]{taskId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
