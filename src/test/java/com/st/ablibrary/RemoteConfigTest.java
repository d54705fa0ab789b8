/*
 * Runs the AB library against LocalServer, which serves config/<id>.json files from a temporary
 * folder. ConfigCenter fetches and stores those configs, and MessageController reads them.
 * MessageController schedules one alarm per show hour and posts its notification under id 22.
 * Before each test the three singletons are cleared by reflection, so every test runs init on new
 * objects. Answers arrive on another thread, so the main looper is idled by hand until the
 * expected state appears.
 */
package com.st.ablibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.administrator.absdk.R;
import com.module.rate.RateBean;
import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.SpManager;
import com.st.ablibrary.message.MessageController;
import com.st.ablibrary.message.MessageDialogBean;
import com.st.ablibrary.scheduler.TaskScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.ConfigCenter;

/** Remote config as the app fetches it, and the scheduled message check built on it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * 410 is the app config's message.notification id.
     */
    private static final int NOTIFICATION = 410; // message.notification of the app config
    private static final String GA_URL = "https://play.google.com/store/apps/details?id=com.example.other";

    /**
     * The folder root is the server's data directory, and serve writes under it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private LocalServer server;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // Sets each class's static "instance" field to null, so getInstance builds a new object
        // and no singleton keeps state from an earlier test.
        for (Class<?> c : new Class<?>[]{ConfigCenter.class, MessageController.class, TaskScheduler.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = LocalServer.start(tmp.getRoot());
        SnailStaticsAPI.init(app);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        // The scheduling test replaces the default time zone, so the saved one is put back after
        // every test.
        TimeZone.setDefault(zone);
    }

    private void serve(int id, String json) throws Exception {
        // Files are named by config id, so id 410 is written to config/410.json.
        File dir = new File(tmp.getRoot(), "config");
        dir.mkdirs();
        Files.write(new File(dir, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String message(String extra) {
        // push_switch 1 turns messages on, and show_hours is the current local hour, so an alarm
        // for that hour falls today. The extra text is placed just before the closing brace, so it
        // must start with a comma, as every caller's does.
        return "{\"push_switch\":1,\"show_hours\":\"" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "\",\"ga_url\":\"" + GA_URL + "\",\"app_title\":\"New filters\"" + extra + "}";
    }

    /** Runs the main looper until the config answer has been handed out (it comes on OkHttp's thread). */
    private void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 400 times with a 25 ms sleep, about 10 s in all. On timeout it returns
        // without failing, and the asserts that follow then report the problem.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification shown() {
        // Returns null while nothing has been posted under id 22.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22);
    }

    @Test
    public void fetchedConfigReachesRateAndMessages() throws Exception {
        // The server's data folder as it ships: rate (408) and message configs.
        for (File file : new File("stubs/data/config").listFiles()) {
            // The id comes from the file name, so "408.json" is served as config 408.
            serve(Integer.parseInt(file.getName().replace(".json", "")), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        MessageController.getInstance().init(app);
        ConfigCenter.getInstance().init(app);

        // Waits for both alarms and for the 411 dialog bean, because the asserts below read each
        // of them.
        await(() -> alarms().getScheduledAlarms().size() == 2 && ConfigCenter.getInstance().getBean(411, MessageDialogBean.class) != null);
        RateBean rate = ConfigCenter.getInstance().getBean(408, RateBean.class);
        assertEquals(1, rate.getFunSwitch());
        assertEquals(2, rate.getFunRateTop());
        assertEquals("Update", ConfigCenter.getInstance().getBean(411, MessageDialogBean.class).buttonName);
        // The message controller heard of its config and set an alarm for each show hour.
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Kept for the next start, which has them before any answer.
        assertTrue(app.getSharedPreferences("ab_config", 0).contains("config_408"));
    }

    @Test
    public void scheduledHourShowsTheNotificationAndItsClickOpensTheLink() throws Exception {
        // Local time at 5 past the hour, inside the 10 minutes in which an hour's task runs.
        long now = System.currentTimeMillis();
        // now % 3600000 is how far the UTC clock is past the hour. An offset of 5 minutes minus
        // that puts the local clock at exactly 5 past. For example, 42 minutes past UTC gives an
        // offset of -37 minutes, so the local clock reads 5 past.
        TimeZone.setDefault(new SimpleTimeZone((int) (5 * 60000 - now % 3600000), "test"));
        serve(NOTIFICATION, message(""));
        MessageController.getInstance().init(app);
        ConfigCenter.getInstance().init(app);
        ShadowAlarmManager alarms = alarms();
        await(() -> alarms.peekNextScheduledAlarm() != null);
        // Fires the alarm's PendingIntent directly instead of waiting for its time, then idles so
        // the check runs.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shown();
        assertEquals(R.layout.ab_notification_one_layout, notification.contentView.getLayoutId());
        // Showing the message records its time under update_notification_key.
        assertTrue(SpManager.getDefault(app).getLong("update_notification_key", 0) > 0);
        // The next alarm of that hour is tomorrow's.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 20 * 3600000L);

        // Sending the content intent acts like a tap, and the started activity must carry ga_url's
        // package id.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getDataString().contains("id=com.example.other"));
    }

    @Test
    public void messageCheckFollowsTheConfigRules() throws Exception {
        MessageController.getInstance().init(app);
        ConfigCenter.getInstance().init(app);
        String own = app.getPackageName();
        // Marks the app as installed just now, so the install_time_long case counts as too young.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(own).firstInstallTime = System.currentTimeMillis();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        // Each case pairs an extra field with whether a notification is expected. The cases depend
        // on their order: the interval cases rely on the white-list case just before them having
        // shown the message.
        String[][] cases = {
                {",\"push_switch\":0", "no"},
                {",\"install_time_long\":1000", "no"},
                {",\"app_black_list\":\"com.x," + own + "\"", "no"},
                {",\"app_white_list\":\"com.not.installed\"", "no"},
                {",\"app_white_list\":\"com.x," + own + "\"", "yes"},
                // shown less than a day ago
                {",\"interval_day\":1", "no"},
                {",\"interval_day\":0", "yes"},
        };
        for (String[] c : cases) {
            // Clearing first means shown() sees only what this round posted.
            nm.cancelAll();
            // Hands the config straight to ConfigCenter without the server, as the {"410": {...}}
            // map it expects, then runs the check synchronously.
            ConfigCenter.getInstance().onConfigReceived("{\"" + NOTIFICATION + "\":" + message(c[0]) + "}", new int[]{NOTIFICATION}, false);
            MessageController.getInstance().run();
            // The extra field is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1].equals("yes"), shown() != null);
        }
        // Without the permission to notify nothing shows.
        nm.cancelAll();
        // The last config, interval_day 0, would show. Only the disabled permission keeps the
        // notification away.
        shadow.setNotificationsEnabled(false);
        MessageController.getInstance().run();
        assertNull(shown());
    }
}
