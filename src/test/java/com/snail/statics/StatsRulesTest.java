/*
 * Checks two rules of the stats SDK. The first is how DefaultPersister.classify sorts events into
 * TaskType queues. The second is the delay sequence that ExponentialBackoff produces as
 * increaseDelay, decreaseDelay and reset are called. Both objects are built fresh inside each
 * test, so the tests share no state.
 */
package com.snail.statics;

import static org.junit.Assert.assertEquals;

import com.snail.statics.task.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActivityEvent;
import unnamed.DefaultPersister;
import unnamed.Event;
import unnamed.ExponentialBackoff;
import unnamed.StaticsEvent;

/**
 * The rules the upload schedule rests on: which queue an event goes to, and how the wait grows
 * while uploads fail.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {

    @Test
    public void eventsAreQueuedByKind() {
        DefaultPersister persister = new DefaultPersister();
        // Four cases fix the sorting. A plain Event with id 216 named "ad_request" goes to now,
        // while a plain Event with id 512 goes to common. A StaticsEvent with the same id 512 and
        // an ActivityEvent both go to lazy, so the event's class decides the queue here, not the
        // id.
        assertEquals(TaskType.now, persister.classify(new Event(216, "ad_request")));
        assertEquals(TaskType.common, persister.classify(new Event(512, "home_shop_c")));
        assertEquals(TaskType.lazy, persister.classify(new StaticsEvent(512, "finish")));
        assertEquals(TaskType.lazy, persister.classify(new ActivityEvent(113, Robolectric.buildActivity(android.app.Activity.class).get())));
    }

    @Test
    public void backoffGrowsFromTheThirdFailureUpToTwoHoursAndShrinksOnSuccess() {
        ExponentialBackoff backoff = new ExponentialBackoff(null);
        // The first two failures add no wait. From the third failure on, the delay starts at 20000
        // ms and doubles each time: 20000, 40000, 80000.
        long[] expected = {0, 0, 20000, 40000, 80000};
        for (long delay : expected) {
            backoff.increaseDelay();
            assertEquals(delay, backoff.getCurrentDelay());
        }
        // Twenty more doublings from 80000 would reach 80000·2^20 ms if nothing capped them. The
        // next assert therefore checks that the delay is clamped at 7,200,000 ms.
        for (int i = 0; i < 20; i++) {
            backoff.increaseDelay();
        }
        assertEquals(2 * 60 * 60 * 1000L, backoff.getCurrentDelay());
        backoff.decreaseDelay();
        // A single success after the cap drops the delay straight to 1,800,000 ms, not to half the
        // cap.
        assertEquals(30 * 60 * 1000L, backoff.getCurrentDelay());
        backoff.reset();
        assertEquals(0, backoff.getCurrentDelay());
        // reset clears the failure count as well as the delay, so the first failure after it again
        // waits 0.
        backoff.increaseDelay();
        assertEquals(0, backoff.getCurrentDelay());
    }
}
