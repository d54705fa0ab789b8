/*
 * Drives the ad display layer on Robolectric. Each test starts the stats SDK and AdManager, and
 * parses the app config into AdConfigure. It also builds a running activity and switches
 * AdFill.fill on. waitFor pumps the main looper until an async ad load reaches the state a test
 * needs. After each test AdManager is destroyed and the flag is switched off, because setUp sets
 * both up again.
 */
package com.st.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.mylibrary.R;
import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.ConfigUtils;
import com.st.ad.adSdk.configure.AdConfigure;
import com.st.gdpr.PrivacyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import adstandin.AdFill;
import unnamed.AdManager;
import unnamed.AdModule;
import unnamed.GdprManager;

/** The ad display layer through AdManager: the native ad in its container, the display filters, the privacy bridge. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SnailStaticsAPI.init(app);
        AdManager.init(app, app);
        AdConfigure.getInstance().parse(ConfigUtils.getConfig(app));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This static flag outlives the test, so tearDown switches it back off.
        AdFill.fill = true;
    }

    @After
    public void tearDown() throws Exception {
        AdManager.getInstance().destroy();
        AdFill.fill = false;
    }


    /**
     * Idles the main looper and sleeps 5 ms per round. The test fails once 5 s have passed without
     * the condition being met.
     */
    private static void waitFor(AdsTest.Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void nativeAdGoesIntoItsContainerUntilTheUserClosesIt() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Position 1088, with fade_in as the animation for the container.
        AdManager.getInstance().showNativeAd(1088, container, android.R.anim.fade_in);
        waitFor(() -> container.findViewById(R.id.Summary) != null);
        // 1088 tries Mintegral's native ad first; its texts fill the default small layout.
        assertEquals("Ad native_1088", ((TextView) container.findViewById(R.id.Summary)).getText().toString());
        assertEquals(View.VISIBLE, container.findViewById(R.id.banner_parent).getVisibility());
        container.findViewById(R.id.banner_close).performClick();
        // The close button removes the ad view itself, so the container ends up with no children.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theShowLimitOfItsConditionsHoldsTheNextAdBack() throws Exception {
        // Works on a copy made through toString. ConfigUtils.getConfig returns one cached object,
        // so adding module 9002 to it directly would change the config every later reader sees.
        JSONObject config = new JSONObject(ConfigUtils.getConfig(RuntimeEnvironment.getApplication()).toString());
        // Module 9002 may show once: showLimit 1 with the count condition enabled.
        config.getJSONObject("ad").getJSONArray("modules").put(new JSONObject("{\"position\": 9002, \"showLimit\": 1,"
                + " \"conditions\": {\"count\": {\"enabled\": true}},"
                + " \"platforms\": [{\"style\": \"applovin_interstitial\", \"ids\": [\"limited\"]}]}"));
        AdConfigure.getInstance().parse(config);
        AdsTest.Recorder r = new AdsTest.Recorder();
        // Runs two rounds of load and show. ready is cleared and the listener added again each
        // round, so the wait sees the new load. Only the first showAd may return true.
        for (int shown = 0; shown < 2; shown++) {
            r.ready = null;
            AdManager.getInstance().addListener(9002, r);
            AdManager.getInstance().loadAd(9002);
            waitFor(() -> r.ready != null);
            assertEquals(shown == 0, AdManager.getInstance().showAd(9002, activity));
        }
        // Across both rounds, exactly one EVENT_SHOWN is recorded.
        assertEquals(1, r.events.stream().filter(e -> e == AdModule.EVENT_SHOWN).count());
        AdManager.getInstance().removeListener(9002, r);
    }

    @Test
    public void privacyStateAndPageComeFromTheGdprManager() {
        assertFalse(AdManager.getInstance().isPrivacyDialogShown());
        // Outside the EEA (the host's locale) the consent needs no dialog: the policy counts as shown.
        GdprManager.getInstance().showConsent(activity);
        assertTrue(AdManager.getInstance().isPrivacyDialogShown());

        AdManager.getInstance().openPrivacyPolicy(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Builds the page from the very intent AdManager started, so it receives whatever extras
        // that intent carries.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        // On this page the data section is hidden and the permission image is selected.
        assertEquals(View.GONE, page.findViewById(com.example.administrator.gdpr.R.id.data_parent).getVisibility());
        assertTrue(page.findViewById(com.example.administrator.gdpr.R.id.permission_img).isSelected());
    }
}
