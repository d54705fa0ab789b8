package com.st.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.task.TaskManager;
import com.snail.statics.task.TaskType;
import com.snail.utilsdk.ConfigUtils;
import com.st.ad.adSdk.configure.AdConfigure;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adstandin.AdFill;
import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import unnamed.AdModule;
import unnamed.AdSource;
import unnamed.EventCallback2;
import unnamed.MessageData;

/** The ad jobs through AdManager as the screens call it, against the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    /** Records what a slot's listener hears. */
    static class Recorder extends EventCallback2 {
        /**
         * The last ad delivered by onAdReady; it is null until a load succeeds.
         */
        AdSource ready;
        /**
         * Event ids in the order they arrive, so index 0 is the first event heard.
         */
        final List<Integer> events = new ArrayList<>();
        /**
         * The paras text of EVENT_FAILED; tests compare its prefix with an AdError code.
         */
        String failure;
        /**
         * Counts onAdChanged calls; a shown interstitial raises it to 1.
         */
        int changed;

        @Override
        public void onAdReady(int slotIndex, AdSource ad, boolean isCache, MessageData data) {
            ready = ad;
        }

        @Override
        public void onAdChanged(MessageData data, AdSource ad) {
            changed++;
        }

        @Override
        public void onResult(int eventId, String paras, MessageData data) {
            events.add(eventId);
            if (eventId == AdModule.EVENT_FAILED) {
                failure = paras;
            }
        }
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds; loads also run on worker threads. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // This gives a 5 s budget; the assert fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main thread, and the short sleep lets worker
            // threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SnailStaticsAPI.init(app);
        AdManager.init(app, app);
        AdConfigure.getInstance().parse(ConfigUtils.getConfig(app));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The defaults are no fill and videos that complete; individual tests flip these before
        // loading.
        AdFill.fill = false;
        AdFill.complete = true;
    }

    @After
    public void tearDown() throws Exception {
        AdManager.getInstance().destroy();
        AdFill.fill = false;
    }

    @Test
    public void eachSlotLoadsThroughItsSdkToNoFillOrAnAd() throws Exception {
        int[] slots = {1001, 1002, 1003, 1004, 1010, 1088, 1089, 1090};
        for (int slot : slots) {
            final Recorder r = new Recorder();
            AdManager.getInstance().addListener(slot, r);
            // With nothing loaded, hasAd returns false yet starts a load, whose failure the
            // recorder then receives.
            assertFalse(AdManager.getInstance().hasAd(slot, activity));
            waitFor(() -> r.failure != null);
            // No-fill ends in a failure whose paras begin with the ControlFinish code and a colon.
            assertTrue(r.failure, r.failure.startsWith(AdError.ControlFinish.getCode() + ":"));
            AdManager.getInstance().removeListener(slot, r);
        }
        // The second pass repeats every slot with fill on: the ready callback arrives, and hasAd
        // then returns true.
        AdFill.fill = true;
        for (int slot : slots) {
            final Recorder r = new Recorder();
            AdManager.getInstance().addListener(slot, r);
            AdManager.getInstance().hasAd(slot, activity);
            waitFor(() -> r.ready != null);
            assertTrue("slot " + slot, AdManager.getInstance().hasAd(slot, activity));
            AdManager.getInstance().removeListener(slot, r);
        }
    }

    @Test
    public void interstitialComesFromTheNextPlatformAfterNoFillAndCallsBackWhenShown() throws Exception {
        AdFill.fill = true;
        final Recorder r = new Recorder();
        AdManager.getInstance().addListener(1001, r);
        AdManager.getInstance().loadAd(1001);
        waitFor(() -> r.ready != null);
        // 1001 lists fb_interstitial first: the app has no Audience Network loader, so AppLovin's ad comes next.
        assertEquals(AdStyle.applovin_interstitial, r.ready.getStyle());

        // showAd reports true for a ready ad, and closing it produces a single onAdChanged.
        assertTrue(AdManager.getInstance().showAd(1001, activity));
        waitFor(() -> r.changed == 1);
        assertEquals(AdModule.EVENT_SHOWN, (int) r.events.get(0));
        assertTrue(r.events.contains(AdModule.EVENT_CLOSED));
        // Request, load, show and close were handed to statistics, which stores them.
        waitFor(() -> {
            // Statistics store on TaskManager's worker thread, so that looper is idled inside the
            // condition, and counts are summed over every TaskType.
            shadowOf(TaskManager.getInstance().getWorker().getLooper()).idle();
            int stored = 0;
            for (TaskType type : TaskType.values()) {
                stored += SnailStaticsAPI.sharedInstance().getdbManager().count(type);
            }
            return stored >= 4;
        });
        AdManager.getInstance().removeListener(1001, r);
    }

    @Test
    public void rewardComesOnlyWhenTheVideoCompletes() throws Exception {
        AdFill.fill = true;
        // 1004 is an AppLovin rewarded video
        for (int slot : new int[]{1090, 1004}) {
            for (boolean complete : new boolean[]{true, false}) {
                AdFill.complete = complete;
                final Recorder r = new Recorder();
                // A one-element array lets the lambda set the flag.
                final boolean[] rewarded = {false};
                AdManager.getInstance().addListener(slot, r);
                AdManager.getInstance().hasAd(slot, activity);
                waitFor(() -> r.ready != null);
                assertTrue(AdManager.getInstance().showAd(slot, activity));
                // This overload takes an AdCallbackWrapper whose runnable sets rewarded[0]; it
                // must run only when complete is true.
                AdManager.getInstance().showAd(slot, new AdCallbackWrapper(() -> rewarded[0] = true, slot));
                // The reward is checked only after EVENT_CLOSED, once the video has finished or
                // been abandoned.
                waitFor(() -> r.events.contains(AdModule.EVENT_CLOSED));
                assertEquals("slot " + slot, complete, rewarded[0]);
                AdManager.getInstance().removeListener(slot, r);
            }
        }
    }

    @Test
    public void aMoPubRewardGoesToTheSlotWhoseVideoWasShown() throws Exception {
        AdFill.fill = true;
        // the store's 1010 is loaded first, then a detail screen's 1090: both are MoPub rewarded videos
        final Recorder store = new Recorder();
        final Recorder detail = new Recorder();
        // Here hasAd comes before addListener, yet the ready callback still reaches the recorder.
        AdManager.getInstance().hasAd(1010, activity);
        AdManager.getInstance().addListener(1010, store);
        waitFor(() -> store.ready != null);
        AdManager.getInstance().hasAd(1090, activity);
        AdManager.getInstance().addListener(1090, detail);
        waitFor(() -> detail.ready != null);
        assertEquals(AdStyle.mopub_rewards_vedio, detail.ready.getStyle());
        final boolean[] rewarded = {false};
        assertTrue(AdManager.getInstance().showAd(1010, activity));
        AdManager.getInstance().showAd(1010, new AdCallbackWrapper(() -> rewarded[0] = true, 1010));
        waitFor(() -> store.events.contains(AdModule.EVENT_CLOSED));
        assertTrue(rewarded[0]);
        // The 1090 listener hears nothing, so the events and reward of 1010's show stay with 1010.
        assertTrue(detail.events.isEmpty());
        AdManager.getInstance().removeListener(1010, store);
        AdManager.getInstance().removeListener(1090, detail);
    }

    @Test
    public void aLoadThatDoesNotAnswerInTimeMovesOn() throws Exception {
        // A MoPub interstitial waits for NActivity, which nobody starts here; the 30 s timer ends the attempt.
        JSONObject config = new JSONObject(ConfigUtils.getConfig(RuntimeEnvironment.getApplication()).toString());
        // Adds a module at position 9001 with a single mopub_interstitial platform whose id is
        // "slow".
        config.getJSONObject("ad").getJSONArray("modules").put(new JSONObject(
                "{\"position\": 9001, \"platforms\": [{\"style\": \"mopub_interstitial\", \"ids\": [\"slow\"]}]}"));
        AdConfigure.getInstance().parse(config);
        AdFill.fill = true;
        Recorder r = new Recorder();
        AdManager.getInstance().addListener(9001, r);
        AdManager.getInstance().loadAd(9001);
        // The SDK asks for its blank activity once the attempt (and its timer) started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // After 29 s no failure has been reported yet; two more seconds (31 in total) pass the 30
        // s timer, and the attempt fails with the ControlFinish code.
        shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
        assertEquals(null, r.failure);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotNull(r.failure);
        assertTrue(r.failure.startsWith(AdError.ControlFinish.getCode() + ":"));
        AdManager.getInstance().removeListener(9001, r);
    }
}
