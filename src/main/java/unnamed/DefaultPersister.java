package unnamed;

import com.snail.statics.task.TaskType;

/**
 * Ad events (ids 2xx) go out now; durations of screens and timers wait in the lazy queue; the
 * rest go in the common queue.
 */
public class DefaultPersister implements Persister {
    @Override
    public TaskType classify(BaseEvent event) {
        if (event instanceof ActivityEvent || event instanceof StaticsEvent) {
            return TaskType.lazy;
        }
        // Checked after the lazy test, so an ActivityEvent or StaticsEvent with an id from 200 to
        // 299 still waits in the lazy queue.
        if (event.getEventId() >= 200 && event.getEventId() < 300) {
            return TaskType.now;
        }
        return TaskType.common;
    }
}
