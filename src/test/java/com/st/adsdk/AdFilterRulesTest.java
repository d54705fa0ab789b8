/*
 * Unit-checks two display filters of an ad module on top of an AdContext stub whose condition
 * always passes. The filters are therefore judged only on their own state: install time for
 * InstallTimeCondition and shows counted for CountLimitAdFilter. setUp starts the stats SDK and
 * AdSdkContext, which both filters run against.
 */
package com.st.adsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.snail.statics.SnailStaticsAPI;

import unnamed.AdContext;
import unnamed.CountLimitAdFilter;
import unnamed.InstallTimeCondition;
import unnamed.MessageData;
import unnamed.TimeChecker;

/** The display filters of an ad module: the show-count limit and the wait after install. */
@RunWith(RobolectricTestRunner.class)
public class AdFilterRulesTest {
    /**
     * A source with no behaviour of its own: it always passes its check and ignores shows, resets
     * and config updates.
     */
    private final AdContext source = new AdContext() {
        @Override
        public boolean checkCondition() {
            return true;
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void reset() {
        }

        @Override
        public void updateConfig(MessageData config) {
        }
    };

    @Before
    public void setUp() {
        SnailStaticsAPI.init(RuntimeEnvironment.getApplication());
        AdSdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void noAdUntilTheWaitAfterInstallPassed() {
        InstallTimeCondition install = new InstallTimeCondition(source, new MessageData(1004, 1).setTimeout(60_000), false);
        // The wait is 60,000 ms, and with no earlier install time stored the condition does not
        // pass yet.
        assertFalse(install.checkCondition());
        // Storing an install time 61 s back puts the app 1 s past the wait, so the condition
        // passes.
        TimeChecker.put("key_install_system_time", System.currentTimeMillis() - 61_000);
        assertTrue(install.checkCondition());
    }

    @Test
    public void countLimitHoldsTheAdBackOnceItWasShownThatOften() {
        // With sort order 2, shouldFilter stays true after zero shows and after one show. It turns
        // false once the ad has been shown twice.
        CountLimitAdFilter count = new CountLimitAdFilter(source, new MessageData(1004, 1).setSortOrder(2), false);
        assertTrue(count.shouldFilter());
        count.onAdShown();
        assertTrue(count.shouldFilter());
        count.onAdShown();
        assertFalse(count.shouldFilter());
    }
}
