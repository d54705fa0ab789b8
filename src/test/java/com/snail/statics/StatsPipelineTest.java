/*
 * Runs the statistics pipeline end to end. SnailStaticsAPI is started over the app, trackers
 * record events, and those events queue in EventDatabase. TaskManager's worker looper uploads them
 * to a LocalServer, which writes each post as stats/post-N.json in the temporary folder.
 * idleWorker advances the worker's simulated clock to trigger uploads. awaitStored and awaitPosts
 * poll in real time, because an upload completes off the test thread. setUp ends with one post
 * already sent and an empty database, so each test counts its own posts from index 1.
 */
package com.snail.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.library.base.BaseActivity;
import com.snail.statics.db.EventDatabase;
import com.snail.statics.db.TaskRecord;
import com.snail.statics.task.TaskManager;
import com.snail.statics.task.TaskType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.DetailStatTracker;
import unnamed.EventTracker2;
import unnamed.PageTracker;

/**
 * Statistics as the app drives them: SnailStaticsAPI started over the app config (its report URL
 * points at the local collector), events tracked by the screens' trackers, queued in SQLite and
 * uploaded to the collector started here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "com.snail.statics"}) // their clock is the simulated one
public class StatsPipelineTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    // A new collector for each test; the retry test stops it and starts a replacement in the same
    // folder.
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(temp.getRoot());
        app = RuntimeEnvironment.getApplication();
        SnailStaticsAPI.init(app);
        // a device announces its connection to the receiver the manager registers
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The main looper is idled so the connectivity receiver handles the broadcast before the
        // worker runs.
        shadowOf(Looper.getMainLooper()).idle();
        idleWorker(0);
        // the start's own events (active, alive) go out first
        idleWorker(31);
        awaitPosts(1);
        awaitStored(0);
    }

    @After
    public void tearDown() {
        // Guards against a setUp that failed before the API was created.
        if (SnailStaticsAPI.sharedInstance() != null) {
            SnailStaticsAPI.sharedInstance().destroy();
        }
        server.stop();
    }

    @Test
    public void screenEventsAreStoredThenUploadedAndRemoved() throws Exception {
        EventTracker2.event("home_shop_c").put("eb_key1", "banner").send();
        DetailStatTracker.onCameraClick();
        idleWorker(0);
        // Both screen events are queued as common; the worker's first run only stores them, and
        // nothing is posted yet.
        assertEquals(2, database().count(TaskType.common));

        idleWorker(31);
        // Post 0 holds the start's events, so this test's events are in post 1.
        JSONObject post = awaitPosts(2).get(1);
        List<String> names = names(post);
        assertTrue(names.toString(), names.contains("home_shop_c") && names.contains("home_camera_c"));
        // The event's position in the post is looked up by name, since the order within the batch
        // is not asserted.
        assertEquals("banner", post.getJSONArray("events").getJSONObject(names.indexOf("home_shop_c")).getString("eb_key1"));
        assertEquals(app.getPackageName(), post.getJSONObject("common").getString("package_name"));
        awaitStored(0);
    }

    @Test
    public void adEventsGoOutNowInBatchesOfFifty() throws Exception {
        for (int i = 0; i < 60; i++) {
            SnailStaticsAPI.sharedInstance().trackEvent216("ad_request").put("n", i).send();
        }
        idleWorker(0);
        // All 60 ad events are queued as now.
        assertEquals(60, database().count(TaskType.now));
        // 6 s of worker time sends the first 50; the next 6 s send the remaining 10 (60 = 50 +
        // 10).
        idleWorker(6);
        assertEquals(50, awaitPosts(2).get(1).getJSONArray("events").length());
        idleWorker(6);
        assertEquals(10, awaitPosts(3).get(2).getJSONArray("events").length());
        awaitStored(0);
    }

    @Test
    public void failedUploadIsKeptAndRetriedAfterAGrowingDelay() throws Exception {
        // With the collector down, every upload fails. After each 6 s attempt the one record must
        // be stored again and no longer in flight.
        server.stop();
        SnailStaticsAPI.sharedInstance().trackEvent217("ad_load_fail").send();
        for (int attempt = 0; attempt < 3; attempt++) {
            idleWorker(6);
            awaitStored(1);
        }
        // the third failure adds 20 s to the 5 s of the realtime queue
        server = LocalServer.start(temp.getRoot());
        // 6 s is less than the delay now due, so only setUp's post exists. The following 20 s (26
        // s in all) bring the retry.
        idleWorker(6);
        assertEquals(1, posts().size());
        idleWorker(20);
        assertEquals("ad_load_fail", names(awaitPosts(2).get(1)).get(0));
        awaitStored(0);
    }

    @Test
    public void screenTimersReportHowLongAScreenWasShown() throws Exception {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).create().start().resume();
        // The 3 s of simulated time appear as 3000 ms of duration in both records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.pause().stop().destroy();
        idleWorker(0);
        // Two lazy records are written, the page event first and then the activity event.
        List<TaskRecord> lazy = database().fetch(TaskType.lazy, 2);
        JSONObject page = new JSONObject(lazy.get(0).getJson());
        JSONObject activity = new JSONObject(lazy.get(1).getJson());
        assertEquals("screen_page", page.getString("event_name"));
        assertEquals(3000, page.getLong("event_duration"));
        assertEquals("activity", activity.getString("event_name"));
        assertEquals("Screen", activity.getString("activity_name"));
        assertEquals(3000, activity.getLong("event_duration"));
    }

    @Test
    public void lazyQueueGoesOutWhenMoreThanAHundredWait() throws Exception {
        // i runs from 0 to 100, which gives 101 page trackers; each start and stop stores one lazy
        // record.
        for (int i = 0; i <= 100; i++) {
            PageTracker page = new PageTracker("page" + i);
            page.start();
            page.stop();
        }
        idleWorker(0);
        assertEquals(101, database().count(TaskType.lazy));
        // 101 waiting records is more than a hundred, so 6 s of worker time sends a batch of 50.
        idleWorker(6);
        assertEquals(50, awaitPosts(2).get(1).getJSONArray("events").length());
    }

    // Its getPageName value, screen_page, becomes the page event's event_name.
    public static class Screen extends BaseActivity {
        @Override
        public String getPageName() {
            return "screen_page";
        }
    }

    private static EventDatabase database() {
        return SnailStaticsAPI.sharedInstance().getdbManager();
    }

    /** Runs the worker's due messages, then lets the given time pass once an upload is scheduled. */
    private static void idleWorker(int seconds) throws InterruptedException {
        Looper worker = TaskManager.getInstance().getWorker().getLooper();
        shadowOf(worker).idle();
        for (int i = 0; seconds > 0 && i < 100 && shadowOf(worker).getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(50);
        }
        shadowOf(worker).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until the database holds this many records, none of them in flight. */
    private static void awaitStored(int count) throws InterruptedException {
        // stored has the form "total/not in flight". in_flight = 0 gives 1 or 0 per row, so TOTAL
        // counts the rows not in flight; TOTAL returns a float, which getInt reads as a whole
        // number. For count 1 the loop waits for "1/1". The first check does not sleep, and there
        // are at most 100 checks, about 5 s.
        String stored = "";
        for (int i = 0; i < 100 && !stored.equals(count + "/" + count); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            Cursor cursor = database().getReadableDatabase().rawQuery("SELECT COUNT(*), TOTAL(in_flight = 0) FROM events", null);
            cursor.moveToFirst();
            stored = cursor.getInt(0) + "/" + cursor.getInt(1);
            cursor.close();
        }
        assertEquals(count + "/" + count, stored);
    }

    private List<JSONObject> posts() throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        File folder = new File(temp.getRoot(), "stats");
        // Posts are read as post-1, post-2 and so on, stopping at the first missing number.
        for (int n = 1; new File(folder, "post-" + n + ".json").exists(); n++) {
            posts.add(new JSONObject(new String(Files.readAllBytes(new File(folder, "post-" + n + ".json").toPath()), StandardCharsets.UTF_8)));
        }
        return posts;
    }

    /** Waits until the collector has stored this many posts. */
    private List<JSONObject> awaitPosts(int count) throws Exception {
        // The count must match exactly: one post too many fails as well as one too few.
        for (int i = 0; i < 100 && posts().size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, posts().size());
        return posts();
    }

    private static List<String> names(JSONObject post) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray events = post.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("event_name"));
        }
        return names;
    }
}
