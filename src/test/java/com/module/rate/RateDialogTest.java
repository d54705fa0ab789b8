/*
 * Schedules the rate prompt through RateLauncher and uses the paused main looper to check that
 * nothing shows at 499 ms and the dialog shows at exactly 500 ms. Remote rules arrive as JSON
 * through ConfigCenter under id 408, and GdprManager consent and the network state are set per
 * test. RateState is reloaded before each test; it records refusals and a successful review, which
 * later prompts read. The tests cover five stars opening the market page, fewer stars sending mail
 * feedback, refusals up to the cap, each rule that holds the prompt back, and the settings entry
 * that forces the prompt.
 */
package com.module.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.snail.utilsdk.SpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import unnamed.ConfigCenter;
import unnamed.GdprManager;

/** The rate prompt as the share screen schedules it after a save ("photo", 500 ms), under RateHandler's rules. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RateState is a holder-idiom singleton that outlives a test's Application: load it afresh.
        RateState state = RateState.getInstance();
        // The prefs field is pointed at the current Application's SharedPreferences, and then
        // loadState re-reads the counters, so refusals from an earlier test don't carry over.
        Field prefs = RateState.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(state, SpManager.getDefault(activity.getApplicationContext()));
        Method load = RateState.class.getDeclaredMethod("loadState");
        load.setAccessible(true);
        load.invoke(state);
    }

    private static void config(String json) {
        // Wraps the rules under key 408; for example, config("{\"ad_switch\": 1}") sends {"408":
        // {"ad_switch": 1}} along with the id array {408}.
        ConfigCenter.getInstance().onConfigReceived("{\"408\": " + json + "}", new int[]{408}, false);
    }

    /** Schedules the prompt as ShareActivity does and returns the dialog shown after the delay, or null. */
    private Dialog prompt(String from) {
        // Remembered so that a dialog left over from an earlier call is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        RateLauncher.scheduleShow(activity, from, 500L);
        // Idling 499 ms and then 1 ms more pins the delay to exactly 500 ms: the first step must
        // leave the latest dialog unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(before, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Gives null when no new dialog appeared or when the new one is not showing.
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void fiveStarsOpenTheMarketPageAndEndThePrompts() {
        GdprManager.getInstance().showConsent(activity);
        config("{\"ad_switch\": 1}");
        Dialog dialog = prompt("photo");
        assertTrue(dialog instanceof RateDialog);
        // The rate button stays hidden until stars are picked.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_rate).getVisibility());

        click(dialog, R.id.star5);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_rate).getVisibility());
        click(dialog, R.id.btn_rate);
        // The market intent's URI is built from the app's own package name.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(dialog.isShowing());
        // A successful review is recorded, and it leaves the refusal count at zero.
        assertTrue(RateState.getInstance().getReviewsSucceeded());
        assertEquals(0, RateState.getInstance().getRefusedTimes());

        // Once a review has succeeded, no later prompt appears.
        assertNull(prompt("photo"));
    }

    @Test
    public void fewerStarsMailFeedbackAndEveryCloseCountsUpToTheCap() {
        GdprManager.getInstance().showConsent(activity);
        // fun_ratetop is 2 here, and the test shows that two refusals are enough to stop the
        // prompts.
        config("{\"ad_switch\": 1, \"fun_ratetop\": 2}");
        Dialog dialog = prompt("photo");
        click(dialog, R.id.star3);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_rate).getVisibility());
        assertEquals(activity.getString(R.string.gp_rate_dialog_text),
                ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        // Sending feedback opens a SENDTO mail intent and counts as the first refusal.
        click(dialog, R.id.btn_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(1, RateState.getInstance().getRefusedTimes());

        dialog = prompt("photo");
        // Closing counts as well, bringing refusals to 2, which matches fun_ratetop, so the next
        // prompt returns null.
        click(dialog, R.id.img_close);
        assertFalse(dialog.isShowing());
        assertEquals(2, RateState.getInstance().getRefusedTimes());
        assertNull(prompt("photo"));
    }

    @Test
    public void eachRuleHoldsThePromptBackAndTheSettingsScreenForcesIt() {
        config("{\"ad_switch\": 1}");
        assertNull(prompt("photo"));                       // privacy dialog not yet shown
        GdprManager.getInstance().showConsent(activity);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Clears the active network for one prompt, and the saved NetworkInfo is put back right
        // after.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(prompt("photo"));                       // no network
        shadowOf(cm).setActiveNetworkInfo(network);

        config("{\"ad_switch\": 0}");
        assertNull(prompt("photo"));                       // switched off
        config("{\"ad_switch\": 1, \"fun_ratetimes\": 2}");
        assertNull(prompt("photo"));                       // only after an edit
        // Makes the install time now, so the fun_ratetime rule set next finds the app too new.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        config("{\"ad_switch\": 1, \"fun_ratetime\": 86400}");
        assertNull(prompt("photo"));                       // installed too recently

        config("{\"ad_switch\": 1, \"fun_rateagain\": 60}");
        Dialog dialog = prompt("photo");
        click(dialog, R.id.img_close);
        assertNull(prompt("photo"));                       // refused less than an hour ago

        // The settings entry passes true and shows the dialog without idling the looper, even
        // though the refusal rule just held back the photo prompt.
        RateLauncher.showRate(activity, "setting", 100L, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fiveStarsAgainAfterFewerShowTheRateButtonAgain() {
        GdprManager.getInstance().showConsent(activity);
        config("{\"ad_switch\": 1}");
        Dialog dialog = prompt("photo");
        // Picking five, then three, then five stars again must hide and then re-show the rate
        // button and switch back to the five-star text.
        click(dialog, R.id.star5);
        click(dialog, R.id.star3);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_rate).getVisibility());
        click(dialog, R.id.star5);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_rate).getVisibility());
        assertEquals(activity.getString(R.string.gp_rate_5_stars_text),
                ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
    }
}
