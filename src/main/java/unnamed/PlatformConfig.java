/*
 * Reads one platform entry of a module's control JSON and answers which placements may use it. The
 * constructor copies style, ids, positions and filter keys once, and the two checks treat a
 * missing list as allowing every value.
 */
package unnamed;

import com.st.adsdk.AdStyle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One platform entry of a module's control info: the style to load, its unit ids, and the positions and
 * filter keys it serves (none listed: all).
 */
public class PlatformConfig {
    private final int moduleId;
    private final AdStyle adStyle;
    private final String[] unitIds;
    private final JSONArray positions;
    private final JSONArray filterKeys;

    public PlatformConfig(int moduleId, JSONObject json) {
        this.moduleId = moduleId;
        this.adStyle = AdStyle.fromName(json.optString("style"));
        JSONArray ids = json.optJSONArray("ids");
        // A missing "ids" array gives an empty array rather than null; optString turns entries
        // that are not strings into text.
        unitIds = new String[ids == null ? 0 : ids.length()];
        for (int i = 0; i < unitIds.length; i++) {
            unitIds[i] = ids.optString(i);
        }
        positions = json.optJSONArray("positions");
        filterKeys = json.optJSONArray("filterKeys");
    }

    public int getModuleId() {
        return moduleId;
    }

    public AdStyle getAdStyle() {
        return adStyle;
    }

    public String[] getUnitIds() {
        return unitIds;
    }

    public boolean isPositionAllowed(int position) {
        // With no list, every position passes; a list that is present but empty lets none pass.
        if (positions == null) {
            return true;
        }
        for (int i = 0; i < positions.length(); i++) {
            if (positions.optInt(i) == position) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilterKeyAllowed(String filterKey) {
        // A null key passes, just as a missing list does; otherwise a key must equal one entry
        // exactly.
        if (filterKeys == null || filterKey == null) {
            return true;
        }
        for (int i = 0; i < filterKeys.length(); i++) {
            if (filterKey.equals(filterKeys.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
