/*
 * Tests StoreDownloadButton inside a Robolectric activity against a LocalServer that serves the
 * eyes and mustache sticker zips, which startServer copies from target/packs. The first test gives
 * the button version 2 and expects a VersionTipDialog, state 0 and no download task; it then gives
 * version 1 and expects the download to reach state 2 and the sticker to be installed. The second
 * test marks the pack as paid and drives the AdFill flags through an unfinished reward and then a
 * finished one, expecting the download to start only after the finished one. tearDown restores the
 * ad flags and singletons, since they outlive each test.
 */
package com.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.store.view.RewardGuideDialog;
import com.module.store.view.StoreDownloadButton;
import com.module.store.view.VersionTipDialog;
import com.snail.download.DLDownLoadManager;
import com.st.adsdk.NActivity;

import adstandin.AdFill;
import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AdManager;

/** The store's download button: the version gate and the reward gate of paid packs, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StoreDownloadButtonTest {
    /**
     * The path after /files/ matches the folder layout startServer builds:
     * store/stickers/<pack>.zip under the served root.
     */
    private static final String BASE = "http://127.0.0.1:8765/files/store/stickers/";
    private static LocalServer server;
    private Activity activity;
    private StoreDownloadButton button;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary folder on each class run means Files.copy never meets an existing
        // target, so it does not throw.
        File data = Files.createTempDirectory("server").toFile();
        for (String pack : new String[]{"eyes", "mustache"}) {
            File to = new File(data, "store/stickers/" + pack + ".zip");
            // Files.copy does not create parent folders, so they are made first.
            to.getParentFile().mkdirs();
            // The zips must already exist under target/packs, relative to the working directory;
            // if one is absent, this @BeforeClass fails every test in the class.
            Files.copy(new File("target/packs/sticker_" + pack + ".zip").toPath(), to.toPath());
        }
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the button is attached
        // to a resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new StoreDownloadButton(activity);
        activity.setContentView(button);
    }

    @After
    public void tearDown() {
        AdFill.fill = false;
        AdFill.complete = true;
        AdManager.getInstance().destroy();
        NActivity.setCurrentActivity(null); // the ad SDK's last activity would outlive this test
    }

    /**
     * Polls up to 500 times with a 10 ms sleep (about 5 s) and idles the main looper on each pass,
     * so callbacks posted from download threads run. The condition is checked once more after the
     * loop, so a late success still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void packAboveTheAppsVersionIsRefusedAndASupportedOneDownloads() throws Exception {
        String url = BASE + "eyes.zip";
        String pkg = "editor.beauty.photo.res.sticker.eyes";
        // Version 2 is the case the button must refuse.
        button.setResource(LocalResManager.ResType.STICKER, url, pkg, 2);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionTipDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.store_version_tip),
                ((TextView) dialog.findViewById(R.id.dialog_confirm_message)).getText().toString());
        assertEquals(0, button.getState());
        // No task exists under the URL's hash key, which shows the refusal happened before
        // anything was queued.
        assertNull(DLDownLoadManager.getInstance().getTask(ResDownloadManager.hashKey(url)));
        // Dismissed before the second click so the version-1 click starts with no dialog showing.
        dialog.dismiss();

        button.setResource(LocalResManager.ResType.STICKER, url, pkg, 1);
        button.performClick();
        // Here the click itself moves the state to 1, before any download callback; the wait then
        // covers the transfer from the local server.
        assertEquals(1, button.getState());
        waitFor(() -> button.getState() == 2);
        assertNotNull(LocalResManager.getInstance().findSticker(pkg));
    }

    @Test
    public void paidPackUnlocksOnlyWhenTheRewardVideoCompletes() throws Exception {
        String pkg = "editor.beauty.photo.res.sticker.mustache";
        final List<Boolean> results = new ArrayList<>();
        // Each finished reward attempt adds one success flag, so the list's size counts the
        // attempts.
        RewardAdManager.getInstance().addListener((p, success) -> results.add(success));
        button.setResource(LocalResManager.ResType.STICKER, BASE + "mustache.zip", pkg, 1);
        // The paid flag is what makes the click open the RewardGuideDialog instead of downloading.
        button.setPaidInfo(true, BASE + "banner.png");
        AdFill.fill = true;
        // Two passes on the same button: false then true. Each pass clicks again and expects a
        // fresh guide dialog from getLatestDialog.
        for (boolean complete : new boolean[]{false, true}) {
            AdFill.complete = complete;
            button.performClick();
            RewardGuideDialog dialog = (RewardGuideDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The watch tap is made only once the ad manager reports an ad for id 1010 and this
            // activity.
            waitFor(() -> AdManager.getInstance().hasAd(1010, activity));
            dialog.findViewById(R.id.reward_guide_watch).performClick();
            // The size is 1 after the first pass and 2 after the second, because the results list
            // is never cleared.
            waitFor(() -> results.size() == (complete ? 2 : 1));
            assertEquals(results.toString(), complete, RewardAdManager.getInstance().isRewarded(pkg));
            // the download starts only after the reward (its state comes with the download's first callback)
            if (complete) {
                waitFor(() -> button.getState() != 0);
            }
            // After the unfinished pass the state must still be 0; after the finished pass it must
            // be non-zero.
            assertEquals(complete, button.getState() != 0);
        }
        // The download started in the second pass must finish before the sticker can be found.
        waitFor(() -> button.getState() == 2);
        assertNotNull(LocalResManager.getInstance().findSticker(pkg));
    }
}
