package unnamed;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store page loader: asks the store server (UpdateManager's base URL; the backup path on a
 * retry) for the page tree with root index 300 and parses it into PageDataNodes. A node is
 * {index, title, level, type, params: {type, extras}, extras, children: [...]}; array values in
 * the extras become string arrays.
 */
public class DataRefresher extends StoreDataLoader<PageDataNode> {
    public static final int ROOT_INDEX = 300;
    public static final String CACHE_SUB_DIR = "store";
    public static final String PAGE_PATH = "page";
    public static final String BACKUP_PAGE_PATH = "page/backup";

    /**
     * URLs are taken from the base URL at each enqueue, so a changed setting reaches the next
     * request.
     */
    @Override
    public void enqueue() {
        String baseUrl = UpdateManager.getInstance().getBaseUrl();
        // Plain concatenation, so the base URL must end with its path separator. A null base
        // leaves both URLs null.
        url = baseUrl == null ? null : baseUrl + PAGE_PATH;
        backupUrl = baseUrl == null ? null : baseUrl + BACKUP_PAGE_PATH;
        super.enqueue();
    }

    @Override
    public String getCacheKey() {
        // The key depends only on ROOT_INDEX, so there is one cached page tree per root.
        return "store_page_" + ROOT_INDEX;
    }

    @Override
    public String getCacheSubDir() {
        return CACHE_SUB_DIR;
    }

    @Override
    public void addRequestParams(JSONObject data) throws JSONException {
        data.put("index", ROOT_INDEX);
    }

    @Override
    public boolean isParamsValid() {
        // A zero root index counts as no valid request; with the constant 300 this is always true.
        return ROOT_INDEX != 0;
    }

    @Override
    public String getTag() {
        return "DataRefresher";
    }

    @Override
    public PageDataNode parseResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("data");
        // A missing "data" object gives null, not an empty tree.
        return root == null ? null : parseNode(root);
    }

    private static PageDataNode parseNode(JSONObject json) {
        PageDataNode node = new PageDataNode();
        node.json = json;
        // Missing numbers read as 0.
        node.index = json.optInt("index");
        // The null default keeps a missing title null instead of the empty string.
        node.title = json.optString("title", null);
        node.level = json.optInt("level");
        node.type = json.optInt("type");
        node.extras = toBundle(json.optJSONObject("extras"));
        JSONObject params = json.optJSONObject("params");
        // params stays null when absent, while extras is always a Bundle, empty if missing.
        if (params != null) {
            node.params = new PageItemData();
            node.params.type = params.optInt("type");
            node.params.extras = toBundle(params.optJSONObject("extras"));
        }
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            // Entries that are not objects are skipped. Children are parsed recursively, so the
            // tree's depth follows the JSON.
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    node.addChild(parseNode(child));
                }
            }
        }
        return node;
    }

    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        JSONArray names = json.names();
        // names() is null for an empty object, hence the check in the loop condition.
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                String[] values = new String[array.length()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = array.optString(j);
                }
                bundle.putStringArray(key, values);
            } else {
                // Numbers and booleans are stored as strings too, e.g. 3 becomes "3".
                bundle.putString(key, json.optString(key));
            }
        }
        return bundle;
    }
}
