/*
 * Server entry filled from JSON under the keys serverId and clssName. Serializing back returns
 * null.
 */
package unnamed;

import org.json.JSONObject;

public class ServerEntry implements DataItem {

    public int serverId;
    public String className;


    public static ServerEntry create() {
        return new ServerEntry();
    }

    @Override
    public void parseJSON(JSONObject json) {

        // A null JSON object leaves the fields unchanged.
        if (json != null) {
            // A missing serverId gives 0, and a missing clssName gives an empty string.
            this.serverId = json.optInt("serverId".trim(), 0);
            this.className = json.optString("clssName".trim(), "");
        }
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    @Override
    public String toString() {
        return "--serverId==" + serverId + "--className==" + className;
    }

}
