package unnamed;

import android.content.Context;

import com.snail.utilsdk.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The "abtest" part of the app config: the config servers (server id and bean class of each) and the
 * addresses of the config request (normal, test and the fallback by IP).
 */
public class ABTestConfig implements DataItem {

    public ArrayList<ServerEntry> servers = new ArrayList<>();
    public String url = "";
    public String testUrl = "";
    public String ipUrl = "";

    public static ABTestConfig load(Context context) {
        ABTestConfig config = new ABTestConfig();
        JSONObject json = ConfigUtils.getConfig(context);
        if (json != null) {
            // A config without an "abtest" part leaves every field at its default.
            config.parseJSON(json.optJSONObject("abtest"));
        }
        return config;
    }

    @Override
    public void parseJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        url = json.optString("url", "");
        // test_url and ip_url fall back to url, which may itself be "".
        testUrl = json.optString("test_url", url);
        ipUrl = json.optString("ip_url", url);
        JSONArray array = json.optJSONArray("servers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An entry is added for every array element. For an element that is not an object,
                // parseJSON receives null.
                ServerEntry entry = ServerEntry.create();
                entry.parseJSON(array.optJSONObject(i));
                servers.add(entry);
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        // Nothing is written back; this config is only read.
        return null;
    }
}
