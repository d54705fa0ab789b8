package unnamed;

import java.util.ArrayList;

/**
 * Persistence of download records, keyed by task id.
 */
public interface DownloadMessageStore {
    /**
     * Takes the whole task; its task id keys the stored row.
     */
    void save(DownloadTask downloadMessage);

    DownloadTask findByTaskId(String taskId);

    ArrayList<DownloadTask> findAll();

    void deleteByTaskId(String taskId);
}
