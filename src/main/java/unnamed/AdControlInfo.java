/*
 * Parses a module's control JSON: "enabled" defaults to true, and each object in the "platforms"
 * array becomes a PlatformConfig in array order, while entries that are not objects are skipped.
 * isValid needs both the flag and at least one platform.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A module's control info: whether it is on and the platform configs to try, in order. */
public class AdControlInfo {
    private final boolean valid;
    private final List<PlatformConfig> platformConfigs = new ArrayList<>();
    /**
     * Creation time in epoch milliseconds, readable within the package.
     */
    final long time = System.currentTimeMillis();

    public AdControlInfo(int moduleId, JSONObject json) {
        valid = json.optBoolean("enabled", true);
        JSONArray platforms = json.optJSONArray("platforms");
        if (platforms != null) {
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.optJSONObject(i);
                if (platform != null) {
                    platformConfigs.add(new PlatformConfig(moduleId, platform));
                }
            }
        }
    }

    public boolean isValid() {
        return valid && !platformConfigs.isEmpty();
    }

    public boolean isEmpty() {
        return platformConfigs.isEmpty();
    }

    public List<PlatformConfig> getPlatformConfigs() {
        // The live list is returned, so a caller's changes show up in isValid and isEmpty.
        return platformConfigs;
    }
}
