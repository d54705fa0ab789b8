/*
 * Tests a StoreDownloadDialog for a paid template served by a LocalServer from its own file name,
 * dialog_duo.zip. The download area stays hidden until a reward video is watched to the end. The
 * test first runs an unfinished reward, then a finished one, and finally downloads with the
 * dialog's button and checks that the template is installed. It uses the same AdFill flags and
 * teardown as the button test, so ad state does not carry over.
 */
package com.module.store.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.store.LocalResManager;
import com.module.store.RewardAdManager;
import com.module.store.activity.StoreDetailTest;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;

/** The download dialog of a store template as the template editor's bar opens it (state 3, from 2). */
@RunWith(RobolectricTestRunner.class)
public class StoreDownloadDialogTest {
    /**
     * The URL path matches the folder startServer builds under the served root.
     */
    private static final String URL = "http://127.0.0.1:8765/files/store/templates/dialog_duo.zip";
    private static final String PKG = "editor.beauty.photo.res.template.duo";
    private static LocalServer server;
    private Activity activity;
    private StoreDownloadDialog dialog;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        File to = new File(data, "store/templates/dialog_duo.zip");
        to.getParentFile().mkdirs();
        Files.copy(new File("target/packs/template_duo.zip").toPath(), to.toPath());
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // tearDown dismisses the field that showPaid sets, so showPaid must have run in the test.
        dialog.dismiss(); // its button leaves the event bus, which outlives the test
        AdFill.fill = false;
        AdFill.complete = true;
        AdManager.getInstance().destroy();
        NActivity.setCurrentActivity(null); // the ad SDK's last activity would outlive this test
    }

    /**
     * The dialog is kept in the field so tearDown can dismiss it; it is built with version 1 for
     * the template.
     */
    private StoreDownloadDialog showPaid() {
        dialog = new StoreDownloadDialog.Builder()
                .setStaticsPageName("Edit")
                .setCoverUrl("http://127.0.0.1:8765/store/img/none.png")
                .setClosable(true)
                .setResInfo(LocalResManager.ResType.TEMPLATE, URL, PKG, 1)
                .create(activity, 3, 2);
        dialog.show();
        return dialog;
    }

    @Test
    public void paidTemplateUnlocksOnlyWhenTheRewardIsEarnedThenDownloads() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        RewardAdManager.getInstance().addListener((pkg, success) -> results.add(success));
        StoreDownloadDialog dialog = showPaid();
        View download = dialog.findViewById(R.id.download_layout);
        // Before any reward, the download area is GONE.
        assertEquals(View.GONE, download.getVisibility());
        AdFill.fill = true;
        // The same dialog serves both passes: first an unfinished reward (false), then a finished
        // one (true).
        for (boolean complete : new boolean[]{false, true}) {
            AdFill.complete = complete;
            // Each pass waits for an ad under id 1010 before tapping unlock.
            StoreDetailTest.waitFor(() -> AdManager.getInstance().hasAd(1010, activity));
            dialog.findViewById(R.id.unlock_btn).performClick();
            // The results list is never cleared, so its size is 1 after the first pass and 2 after
            // the second.
            StoreDetailTest.waitFor(() -> results.size() == (complete ? 2 : 1));
            assertEquals("reward earned: " + complete, complete ? View.VISIBLE : View.GONE, download.getVisibility());
        }
        // The download button lives inside the dialog's layout, which is visible only once the
        // reward is earned.
        StoreDownloadButton button = dialog.findViewById(R.id.download_btn);
        button.performClick();
        StoreDetailTest.waitFor(() -> button.getState() == 2);
        assertNotNull(LocalResManager.getInstance().findTemplate(PKG));
    }
}
