package unnamed;

import com.snail.statics.task.TaskType;

/**
 * Picks the queue of an event that was sent without naming one.
 */
public interface Persister {
    /**
     * Called only for events that were sent without naming a queue.
     */
    TaskType classify(BaseEvent event);
}
