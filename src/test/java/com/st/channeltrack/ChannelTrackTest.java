package com.st.channeltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.snail.statics.SnailStaticsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.FirebaseLaunchTracker;
import unnamed.SingletonChannelInfo;

/** The channel tracking as the app's start sets it up, fed by Google Play's install referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTrackTest {

    @Test
    public void installReferrerReachesTheStatsCommonFieldsAndLaterStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the work the app's start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the start reported the app active to Firebase too; no channel known yet
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("active"));
        // With no referrer received yet, media_source reads as the empty string.
        assertEquals("", SnailStaticsAPI.sharedInstance().getSuperProperties("media_source"));

        // The referrer is URL-encoded. "Facebook%20Ads" must arrive as "Facebook Ads".
        app.sendBroadcast(new Intent(ChannelTracker.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "media_source=Facebook%20Ads&campaign=spring&adset=s1&adgroup=g1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The decoded fields land in the statistics' common parameters, sent with every event.
        assertEquals("Facebook Ads", SnailStaticsAPI.sharedInstance().getConfig().getCommonParams().get("media_source"));
        assertEquals("g1", SnailStaticsAPI.sharedInstance().getConfig().getCommonParams().get("adgroup"));
        // a later start's statistics config takes the stored values when built
        assertEquals("spring", new FirebaseLaunchTracker(app, null).getParams().get("campaign"));
        // the build channel comes from the app config
        assertEquals("google_play", SingletonChannelInfo.getInstance().getChannel());
    }
}
