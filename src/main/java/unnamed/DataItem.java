package unnamed;

import org.json.JSONObject;

/**
 * A config bean read from and written to JSON (the beans of the config center, the AB server entries).
 */
public interface DataItem {

    /**
     * Fills this object in place from the config JSON.
     */
    void parseJSON(JSONObject json);

    JSONObject toJSON();
}
