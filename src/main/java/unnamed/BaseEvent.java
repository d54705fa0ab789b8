package unnamed;

import com.snail.statics.SnailStaticsAPI;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics event: an id, a name (tag), the request params that StaticsConfig.fillRequest and
 * the trackers put, and typed properties. Once recorded, the flag keeps it from being recorded
 * again. A new event is kept in the API's EventCache until it is recorded.
 */
public abstract class BaseEvent {
    protected final int eventId;
    protected final String tag;
    private final JSONObject params = new JSONObject();
    private JSONObject properties = new JSONObject();
    private boolean recorded;

    public BaseEvent(int eventId, String name) {
        this.eventId = eventId;
        this.tag = name;
        SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
        if (api != null) {
            // Without a running API the event is never put in the cache. The cache receives it
            // before any subclass constructor has run.
            api.getEventCache().add(this);
        }
    }

    public int getEventId() {
        return eventId;
    }

    public String getName() {
        return tag;
    }

    public boolean matches(String name) {
        // A null tag matches nothing, not even a null name.
        return tag != null && tag.equals(name);
    }

    /**
     * Puts a request param; a Date is stored as its time in milliseconds.
     */
    public BaseEvent put(String key, Object value) {
        set(params, key, value);
        return this;
    }

    public void clearParams() {
        clearAll(params);
    }

    public BaseEvent putProperty(String key, Boolean value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putProperty(String key, Number value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putProperty(String key, String value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putProperty(String key, Date value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putBoolean(String key, Boolean value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putNumber(String key, Number value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putString(String key, String value) {
        set(properties, key, value);
        return this;
    }

    public BaseEvent putDate(String key, Date value) {
        set(properties, key, value);
        return this;
    }

    /**
     * Starts the properties afresh; the params stay.
     */
    public BaseEvent initProperties() {
        // A fresh object replaces the old one, so the params are kept.
        properties = new JSONObject();
        return this;
    }

    /**
     * Drops params and properties.
     */
    public BaseEvent clear() {
        // Empties both objects in place through their key iterators.
        clearAll(params);
        clearAll(properties);
        return this;
    }

    /**
     * Marks the event recorded (true) or not yet recorded (false).
     */
    public BaseEvent putFlag(boolean value) {
        // true makes shouldRecord return false until this is set back to false.
        recorded = value;
        return this;
    }

    public boolean shouldRecord() {
        return !recorded;
    }

    /**
     * The event as one flat JSON object: event_id, event_name, the params, then the properties.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_id", eventId);
            json.put("event_name", tag);
            // Params go in first and properties second, so a property overwrites a param of the
            // same key. Either one overwrites event_id or event_name if it uses those keys.
            copy(params, json);
            copy(properties, json);
        } catch (JSONException e) {
            // On failure the object holds what was put before the exception.
            e.printStackTrace();
        }
        return json;
    }

    private static void set(JSONObject target, String key, Object value) {
        try {
            // A Date becomes its epoch milliseconds. With org.json, a null value removes the key
            // instead of storing null.
            target.put(key, value instanceof Date ? ((Date) value).getTime() : value);
        } catch (JSONException e) {
            // A rejected value, such as a NaN number, is printed and dropped; the chain of puts
            // goes on.
            e.printStackTrace();
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    private static void clearAll(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }
}
