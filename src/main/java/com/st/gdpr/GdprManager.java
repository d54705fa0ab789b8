/*
 * Keeps the app's GDPR state in one process-wide instance. The state covers whether consent
 * applies, whether data use and permissions are granted, and whether the consent dialog was shown,
 * each persisted in preference storage. init() must run first: it loads the policy links and saved
 * flags and assigns the storage and context that every setter and startup() use. When startup() is
 * called, the applicability decision is made once, and any activity parked by showConsentIfNeeded
 * gets the dialog. Static open methods launch policy pages through view intents.
 */
package com.st.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.snail.utilsdk.ConfigUtils;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.SpManager;
import com.snail.utilsdk.SpStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class GdprManager implements com.st.basesdk.StartupListener {

    private static GdprManager instance = new GdprManager();

    /**
     * Country codes are stored in upper case and compared with the uppercased locale country in
     * initGdprState.
     */
    private static ArrayList<String> EEA_COUNTRIES = new ArrayList<String>(28);

    /**
     * Application context from init(); used by startup() and passed to the consent provider on
     * every data-grant change.
     */
    private Context appContext;

    private SpStore storage;

    /**
     * GDPR-own policy.
     */
    private String ownPolicyLink;

    /**
     * GDPR-other's policy.
     */
    private String otherPolicyLink;

    /**
     * User approved data usage.
     */
    private boolean dataGranted;

    /**
     * Whether the GDPR consent applies.
     */
    private boolean gdprRequired;

    /**
     * User approved permissions.
     */
    private boolean permissionGranted;

    /**
     * User has seen policy.
     */
    private boolean policyShown;

    static {
        EEA_COUNTRIES.add("AT");
        EEA_COUNTRIES.add("BE");
        EEA_COUNTRIES.add("BG");
        EEA_COUNTRIES.add("CY");
        EEA_COUNTRIES.add("HR");
        EEA_COUNTRIES.add("CZ");
        EEA_COUNTRIES.add("DK");
        EEA_COUNTRIES.add("EE");
        EEA_COUNTRIES.add("FI");
        EEA_COUNTRIES.add("FR");
        EEA_COUNTRIES.add("DE");
        EEA_COUNTRIES.add("GR");
        EEA_COUNTRIES.add("HU");
        EEA_COUNTRIES.add("IE");
        EEA_COUNTRIES.add("IT");
        EEA_COUNTRIES.add("LV");
        EEA_COUNTRIES.add("LT");
        EEA_COUNTRIES.add("LU");
        EEA_COUNTRIES.add("MT");
        EEA_COUNTRIES.add("NL");
        EEA_COUNTRIES.add("PL");
        EEA_COUNTRIES.add("PT");
        EEA_COUNTRIES.add("RO");
        EEA_COUNTRIES.add("SK");
        EEA_COUNTRIES.add("SI");
        EEA_COUNTRIES.add("ES");
        EEA_COUNTRIES.add("SE");
        EEA_COUNTRIES.add("GB");
        EEA_COUNTRIES.add("NO");
        EEA_COUNTRIES.add("IS");
        EEA_COUNTRIES.add("LI");
    }

    /**
     * Activity waiting for the dialog until startup() runs. It is cleared when the policy is
     * marked shown, or when the activity turns out to be null or finishing.
     */
    private Activity pendingActivity;
    /**
     * Set only by startup(); until then showConsentIfNeeded parks the activity instead of showing
     * the dialog.
     */
    private boolean startupReady;

    /**
     * is already updated the gdpr status
     */
    private boolean gdprUpdated;

    private GdprManager() {
    }

    public static GdprManager getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().appContext = context;
        instance.loadPolicyLinks(context);
        instance.loadSettings(context);
    }

    /**
     * Reads the "gdpr" object from the app config; a missing ownLink or otherLink becomes an empty
     * string.
     */
    private void loadPolicyLinks(Context context) {
        String KEY_PRIVACY = "gdpr";
        JSONObject rules = ConfigUtils.getConfig(context).optJSONObject(KEY_PRIVACY);

        String KEY_OWN_LINK = "ownLink";
        ownPolicyLink = rules.optString(KEY_OWN_LINK.trim(), "");

        String KEY_OTHER_LINK = "otherLink";
        otherPolicyLink = rules.optString(KEY_OTHER_LINK.trim(), "");
    }

    private void loadSettings(Context context) {
        storage = SpManager.getDefault(context);

        policyShown = storage.getBoolean("key_show_policy", false);

        dataGranted = storage.getBoolean("key_grand_data", false);
        permissionGranted = storage.getBoolean("key_grand_permission", false);
        // Defaults differ: with nothing stored, consent is assumed to be required, while the
        // grants and the shown flag start false.
        gdprRequired = storage.getBoolean("key_gdpr_flag", true);

        gdprUpdated = storage.getBoolean("key_gdpr_update", false);
    }

    private static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewIntent);
    }

    /**
     * open own policy.
     */
    public static void openOwnPolicy(Context context) {
        openUrl(context, GdprManager.getInstance().ownPolicyLink);
    }

    protected static void openOtherPolicy(Context context) {
        openUrl(context, GdprManager.getInstance().otherPolicyLink);
    }

    protected static void openGooglePolicy(Context context) {
        openUrl(context, "https://policies.google.com/technologies/partner-sites");
    }

    protected static void openFacebookPolicy(Context context) {
        openUrl(context, "https://www.facebook.com/about/privacy/update");
    }

    protected static void openAppsFlyerPolicy(Context context) {
        openUrl(context, "https://www.appsflyer.com/privacy-policy/");
    }

    protected static void openMopubPolicy(Context context) {
        openUrl(context, "https://www.mopub.com/legal/privacy/");
    }

    protected static void openMopubPartners(Context context) {
        openUrl(context, "https://www.mopub.com/legal/partners/");
    }

    protected static void openMopub(Context context) {
        openUrl(context, "https://www.mopub.com");
    }

    public static boolean isDataGranted() {
        return GdprManager.getInstance().dataGranted;
    }

    protected static boolean isPermissionGranted() {
        return GdprManager.getInstance().permissionGranted;
    }

    protected static boolean isGdprRequired() {
        return GdprManager.getInstance().gdprRequired;
    }

    public static boolean isPolicyShown() {
        return GdprManager.getInstance().policyShown;
    }

    /**
     * Show settings activity.
     */
    public static void openPrivacyPage(Activity activity) {
        PrivacyActivity.start(activity);
    }

    /*
    * Show consent directly  or register to show when  require update
    * */
    public static void showConsentIfNeeded(Activity activity) {
        // There are three outcomes. If the policy was already shown, nothing happens. If the state
        // was decided in an earlier launch (gdprUpdated loaded from storage), the dialog shows
        // now. Otherwise it shows only after startup(), and the activity is parked until then; a
        // second call before startup replaces the parked activity.
        if (GdprManager.getInstance().policyShown) {
            return;
        }

        if (GdprManager.getInstance().gdprUpdated) {
            showConsentDialog(activity);
        } else {
            if (GdprManager.getInstance().startupReady) {
                showConsentDialog(activity);
            } else {
                //wait for start up
                GdprManager.getInstance().pendingActivity = activity;
            }
        }

    }

    private static void showConsentDialog(Activity activity) {
        // A null activity is normal when startup() runs with nothing parked; a finishing activity
        // is dropped from pendingActivity here.
        if (activity == null || activity.isFinishing()) {
            GdprManager.getInstance().pendingActivity = null;
            return;
        }

        // Outside GDPR no dialog is needed, so the policy is marked shown at once and later calls
        // return early.
        if (GdprManager.getInstance().gdprRequired) {
            //gdpr
            GdprDialog dialog = new GdprDialog(activity);
            dialog.show();
        } else {
            //non gdpr
            GdprManager.getInstance().setPolicyShown(true);
        }
    }

    protected static void setPolicyShown(boolean shown) {
        // Clearing the parked activity means startup() no longer shows a dialog once a choice
        // exists.
        GdprManager.getInstance().pendingActivity = null;
        GdprManager.getInstance().policyShown = shown;
        GdprManager.getInstance().storage.putBoolean("key_show_policy", GdprManager.getInstance().policyShown);
    }

    @Override
    public void startup() {
        // Order matters: the state is decided before startupReady is set, so the dialog shown next
        // sees the final gdprRequired value.
        initGdprState(appContext);
        startupReady = true;
        showConsentDialog(pendingActivity);
    }

    /**
     * Decides once whether GDPR consent applies: the base SDK's flag wins,
     * otherwise the locale country is checked against the EEA list.
     */
    private void initGdprState(Context context) {
        // gdprUpdated is persisted, so the decision runs once; later launches reuse the stored
        // flags.
        if (gdprUpdated) {
            return;
        }

        gdprUpdated = true;
        GdprManager.getInstance().storage.putBoolean("key_gdpr_update", true);

        // Boolean, not boolean: null means the provider has no answer, and the decision then falls
        // to the locale check below.
        Boolean flag = com.st.basesdk.BaseSdk.getInstance().getGdprProvider().queryGdprApplicable();
        
        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("AdModule", "GDPR标记:" + flag);
        }

        if (flag != null) {
            if (flag) {
                GdprManager.setGdprRequired(true);
            } else {
                // Consent not applicable: both grants are set to true without asking, and
                // setDataGranted also reports this to the provider.
                GdprManager.setDataGranted(true);
                GdprManager.setPermissionGranted(true);
                GdprManager.setGdprRequired(false);
            }
        } else {
            String country = context.getResources().getConfiguration().locale.getCountry();
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("AdModule", "GDPR-null-country:" + country);
            }
            // Example: country "us" uppercases to "US", which is not in the list, so consent is
            // not required. "de" becomes "DE", which is in the list, so consent is required, and
            // an empty country is required too.
            if (!TextUtils.isEmpty(country) && !EEA_COUNTRIES.contains(country.toUpperCase())) {
                GdprManager.setDataGranted(true);
                GdprManager.setPermissionGranted(true);
                GdprManager.setGdprRequired(false);
            } else {
                GdprManager.setGdprRequired(true);
            }

        }
    }

    private static void setGdprRequired(boolean required) {
        GdprManager.getInstance().gdprRequired = required;
        GdprManager.getInstance().storage.putBoolean("key_gdpr_flag", GdprManager.getInstance().gdprRequired);
    }

    protected static void setDataGranted(boolean approved) {
        GdprManager.getInstance().dataGranted = approved;
        GdprManager.getInstance().storage.putBoolean("key_grand_data", GdprManager.getInstance().dataGranted);
        // Besides storing the flag, every change is pushed to the base SDK's consent provider with
        // the application context.
        com.st.basesdk.BaseSdk.getInstance().getGdprProvider().updateConsent(getInstance().appContext, approved);
    }

    protected static void setPermissionGranted(boolean approved) {
        GdprManager.getInstance().permissionGranted = approved;
        GdprManager.getInstance().storage.putBoolean("key_grand_permission", GdprManager.getInstance().permissionGranted);
    }
}
