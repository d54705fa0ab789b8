package unnamed;

import android.content.Context;

import com.snail.utilsdk.ConfigUtils;
import com.snail.utilsdk.DeviceIds;

import org.json.JSONObject;

import java.util.Locale;

/**
 * What the base SDK knows of this device and install: the id, the channel of the app config, the
 * locale and the store that installed the app.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return DeviceIds.getAndroidId(context);
    }

    public String getChannel() {
        JSONObject json = ConfigUtils.getConfig(context);
        // Answers an empty string, never null, when the config or its channel is missing.
        return json == null ? "" : json.optString("channel", "");
    }

    public String getCountry() {
        // Read on every call, so a locale change shows at once. Country and language may be empty.
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getInstallSource() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Null when no installer package is recorded. That case is answered as empty.
        return installer == null ? "" : installer;
    }
}
