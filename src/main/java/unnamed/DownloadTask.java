package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The record of one download: where it comes from, where it goes and how far it got. The running
 * com.snail.download.DownloadTask updates it, DownloadMessageDao persists it in the download_message
 * table (through DLProvider) so that an interrupted download resumes from its current length.
 */
public class DownloadTask {
    private String taskId;
    private String url;
    private String dir;
    private String fileName;
    private String tempFileName;
    private long currentLength;
    private long totalLength;

    /**
     * volatile, so a change is seen by other threads without locking.
     */
    private volatile boolean running;
    /**
     * Stays false unless a stop is forced; isPaused is its negation.
     */
    private boolean forceStopped;

    /**
     * An empty task for readFrom to fill from a cursor row.
     */
    public DownloadTask() {
    }

    public DownloadTask(String taskId, String url, String dir, String fileName, String tempFileName) {
        this.taskId = taskId;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setForceStopped(boolean forceStopped) {
        this.forceStopped = forceStopped;
    }

    /**
     * A stop asked for (cancel) is a pause; a stop forced by an error is not.
     */
    public boolean isPaused() {
        // Also true for a task that was never stopped, since forceStopped starts false.
        return !forceStopped;
    }

    public void writeTo(ContentValues values, String table) {
        // Writes every column except _id, which the database assigns. The keys must match
        // download_message's column names.
        values.put("task_id", taskId);
        values.put("url", url);
        values.put("dir", dir);
        values.put("file_name", fileName);
        values.put("temp_file_name", tempFileName);
        values.put("current_length", currentLength);
        values.put("total_length", totalLength);
    }

    public void readFrom(Cursor cursor, String table) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
        // query must project all seven columns.
        taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        dir = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        tempFileName = cursor.getString(cursor.getColumnIndexOrThrow("temp_file_name"));
        currentLength = cursor.getLong(cursor.getColumnIndexOrThrow("current_length"));
        totalLength = cursor.getLong(cursor.getColumnIndexOrThrow("total_length"));
    }
}
