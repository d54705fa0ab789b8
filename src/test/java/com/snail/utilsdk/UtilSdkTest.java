/*
 * Exercises the util SDK on Robolectric's application. ConfigUtils parses and caches the app
 * config asset, and the test checks the values its readers depend on. Logging goes through
 * LogUtils and is gated by the AppConfig log level. ProcessUtil and the default SpManager store
 * are checked, and so is Navigator, which opens market links.
 */
package com.snail.utilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.library.utils.AppConfig;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilSdkTest {

    /** The app config asset, read the way AdSdkManager, the message controllers, stats and GDPR read it. */
    @Test
    public void appConfigHoldsWhatItsReadersAsk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = ConfigUtils.getConfig(app);
        // The comparison is by reference, so the second call must return the cached object itself,
        // not a fresh parse.
        assertTrue(json == ConfigUtils.getConfig(app));
        assertEquals(1, ConfigUtils.getProductId(app));
        // optInt falls back to -1 when the key is missing, so a missing key fails the check. A
        // missing section makes optJSONObject return null, and the call on it then throws, which
        // also fails the test.
        assertTrue(json.optJSONObject("wb").optInt("dt", -1) >= 0);
        assertTrue(json.optJSONObject("rewardInterval").optInt("serverId", -1) > 0);
        JSONObject message = json.optJSONObject("message");
        assertTrue(message.optInt("notification", 0) > 0 && message.optInt("dialog", 0) > 0);
        assertTrue(json.optJSONObject("statistics_sdk").optBoolean("app_timer_open", false));
        assertTrue(json.optJSONObject("gdpr").optString("ownLink", "").length() > 0);
        // The message ids and the rate config (408) have a bean class in the AB entries; every URL
        // points at the local test server.
        JSONArray servers = json.optJSONObject("abtest").optJSONArray("servers");
        // Maps each AB server entry's serverId to its clssName. If two entries share an id, the
        // later one wins.
        java.util.Map<Integer, String> beans = new java.util.HashMap<>();
        for (int i = 0; i < servers.length(); i++) {
            beans.put(servers.getJSONObject(i).optInt("serverId"), servers.getJSONObject(i).optString("clssName"));
        }
        assertEquals("com.module.rate.RateBean", beans.get(408));
        assertEquals("com.st.ablibrary.message.MessageNotificationBean", beans.get(message.optInt("notification")));
        assertEquals("com.st.ablibrary.message.MessageDialogBean", beans.get(message.optInt("dialog")));
        assertUrlsAreLocal(json);
    }

    /**
     * Walks the whole JSON tree. Objects are visited key by key and arrays index by index. Any
     * string containing "://" must start with the local server prefix, and all other scalars are
     * ignored. The string itself is the assertion message, so a failure names the URL that broke
     * the rule.
     */
    private static void assertUrlsAreLocal(Object value) throws Exception {
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                assertUrlsAreLocal(((JSONObject) value).get(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                assertUrlsAreLocal(((JSONArray) value).get(i));
            }
        } else if (value instanceof String && ((String) value).contains("://")) {
            assertTrue((String) value, ((String) value).startsWith("http://127.0.0.1:8765/"));
        }
    }

    /** AppApplication sets level 5 in a debug build and 0 otherwise: LogUtils follows it. */
    @Test
    public void appLogLevelSwitchesLogging() {
        AppConfig.setLogLevel(0);
        LogUtils.logDebug("UtilSdkTest", "hidden");
        // At level 0, logDebug must leave no entry at all for the tag.
        assertTrue(ShadowLog.getLogsForTag("UtilSdkTest").isEmpty());
        AppConfig.setLogLevel(5);
        LogUtils.logInfo("UtilSdkTest", "a", "b");
        // logInfo joins its message parts without a separator, so "a" and "b" are logged as "ab"
        // at INFO.
        assertEquals("ab", ShadowLog.getLogsForTag("UtilSdkTest").get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("UtilSdkTest").get(0).type);
        // The level is static AppConfig state, so it is set back to 0 for later tests.
        AppConfig.setLogLevel(0);
    }

    /** The start goes on only in the main process; RateState and GDPR keep their state in the default store. */
    @Test
    public void mainProcessAndDefaultStore() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProcessUtil.isMainProcess(app));
        SpManager.getDefault(app).putInt("key_gp_refused_times", 2);
        // Reading through an SpStore named "system_sp" returns the value written via
        // SpManager.getDefault, so that file is the default store.
        assertEquals(2, new SpStore(app, "system_sp").getInt("key_gp_refused_times", 0));
    }

    /** The rate dialog's five stars open the market link, in Google Play when it is installed. */
    @Test
    public void marketLinkGoesToGooglePlayWhenInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "market://details?id=" + activity.getPackageName();
        // With no Google Play installed, the VIEW intent still starts without a package set and
        // open returns true.
        assertTrue(Navigator.open(activity, url, true));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, intent.getDataString());
        assertNull(intent.getPackage());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity under Play's package with a VIEW/DEFAULT filter for the market
        // scheme. Resolution then finds it, and the next intent is aimed at that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        Navigator.open(activity, url, true);
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        // An empty URL starts nothing and returns false.
        assertFalse(Navigator.open(activity, "", true));
    }
}
