/*
 * Declares saving lists of task records, either tagged or plain.
 */
package unnamed;

import com.snail.statics.db.TaskRecord;

import java.util.List;

public interface EventRecordStore {
    public void saveWithTag(List<TaskRecord> list, String str);

    public void save(List<TaskRecord> list);
}
