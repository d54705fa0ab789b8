/*
 * Keeps the properties merged into every upload in one JSONObject, with every method except
 * register(SuperProperties) locking the instance. put turns a Date into its millisecond time
 * before storing it. register copies another set's entries in through put, and toJson hands out a
 * parsed copy.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties sent with every upload (the common part of a report). A Date is kept as its time in
 * milliseconds.
 */
public class SuperProperties {
    private final JSONObject values = new JSONObject();

    public synchronized SuperProperties put(String key, Object value) {
        try {
            // A JSONException from org.json, such as one for a non-finite number, is printed and
            // the entry is skipped. The call still returns this for chaining.
            values.put(key, value instanceof Date ? ((Date) value).getTime() : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public synchronized Object get(String key) {
        return values.opt(key);
    }

    public synchronized Object remove(String key) {
        return values.remove(key);
    }

    public synchronized void clear() {
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    /**
     * This method takes no lock itself. toJson copies the other object's values under that
     * object's lock, then the merge runs under this one's, so the two locks are never held
     * together.
     */
    public void register(SuperProperties properties) {
        register(properties.toJson());
    }

    public synchronized void register(JSONObject properties) {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Going through put converts any Date and lets a source key overwrite the same key
            // already held.
            put(key, properties.opt(key));
        }
    }

    public synchronized JSONObject toJson() {
        try {
            // Returns a parsed copy, so changes the caller makes never reach the stored values.
            // Text that will not parse gives an empty object.
            return new JSONObject(values.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
