package unnamed;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.task.TaskManager;
import com.snail.statics.task.TaskType;

import java.util.Date;

/**
 * A plain event: params are put in a chain and send() records it once. send() lets the
 * configured Persister pick the queue; the static variants name the queue themselves (common,
 * now, lazy).
 */
public class Event extends BaseEvent {

    public Event(int eventId, String name) {
        super(eventId, name);
    }

    @Override
    public Event put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    public void send() {
        // Names no queue: the configured Persister classifies the event, for instance
        // DefaultPersister.
        record(this, null);
    }

    public static void finishAndSend(Event event) {
        record(event, TaskType.common);
    }

    public static void finishAndRecord(Event event) {
        record(event, TaskType.now);
    }

    public static void finishAndStore(Event event) {
        record(event, TaskType.lazy);
    }

    /**
     * Stamps the event and hands its JSON to the TaskManager queue of the given type (null: the
     * queue the Persister picks). An event is recorded at most once. Before SnailStaticsAPI.init
     * there is no queue, and the event is dropped.
     */
    private static void record(Event event, TaskType type) {
        SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
        TaskManager manager = TaskManager.getInstance();
        // Before init nothing is recorded, removed from the cache or flagged.
        if (api == null || manager == null) {
            return;
        }
        if (event.shouldRecord()) {
            // The stamp is the time of recording, not of creation.
            event.putDate("time_stamp", new Date());
            if (type == TaskType.common) {
                manager.addCommonEvent(event);
            } else if (type == TaskType.now) {
                manager.addRealtimeEvent(event);
            } else if (type == TaskType.lazy) {
                manager.addLazyEvent(event);
            } else {
                manager.addEvent(event);
            }
        }
        // Runs even when shouldRecord is false, so a skipped event still leaves the cache and is
        // flagged.
        api.removeCahe(event);
        event.putFlag(true);
    }
}
