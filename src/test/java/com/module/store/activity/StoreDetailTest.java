/*
 * Opens each store tab's detail screen the way the store does and downloads its pack from a
 * LocalServer. The passes cover stickers, filters and templates. Each pass renders a
 * StorePageContentView for one tab, taps the first pack and builds the detail activity from the
 * captured intent. It checks the title and the preview pager, downloads with the
 * StoreDownloadButton until state 2, then taps again and expects a CloseEvent. setUp waits for the
 * app start's shop data and subscribes to CloseEvents. The public waitFor is also used by the
 * other store tests in this package and the view package.
 */
package com.module.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.ultraviewpager.UltraViewPager;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.bean.StorePageBean;
import com.module.store.view.StoreDownloadButton;
import com.module.store.view.StorePageContentView;

import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.util.concurrent.Callable;

import unnamed.CloseEvent;

/** The store's detail screens, opened from a store page as the store opens them, against the local server's packs. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
    private static LocalServer server;
    /**
     * Every CloseEvent posted while registered; the test reads only the latest one.
     */
    private final List<CloseEvent> closes = new ArrayList<>();

    @Subscribe
    public void onEvent(CloseEvent event) {
        closes.add(event);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // file names of their own: downloads of other tests land in the same folders
        String[][] packs = {{"sticker_eyes", "stickers/detail_eyes"}, {"filter_vivid", "filters/detail_vivid"}, {"template_duo", "templates/detail_duo"}};
        for (String[] pack : packs) {
            File to = new File(data, "store/" + pack[1] + ".zip");
            to.getParentFile().mkdirs();
            Files.copy(new File("target/packs/" + pack[0] + ".zip").toPath(), to.toPath());
        }
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The shop data comes from a fetch the app starts on its own; tabs cannot be parsed until
        // it is non-null.
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls up to 500 times, 10 ms apart, and idles the main looper each time so callbacks posted
     * from worker threads run. The final check fails with "timed out".
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Shows the store page in the host and taps the first pack of its first category. */
    private static Intent tapFirstPack(Activity host, StorePageBean page) {
        StorePageContentView content = new StorePageContentView(host, page);
        host.setContentView(content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        RecyclerView rows = (RecyclerView) content.getChildAt(0);
        RecyclerView packs = rows.getChildAt(0).findViewById(R.id.category_list);
        View pack = packs.getChildAt(0);
        View preview = pack.findViewById(R.id.filter_preview);
        (preview != null ? preview : pack).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void detailScreenDownloadsThePackThenUseIsPostedAndCloses() throws Exception {
        List<StorePageBean> tabs = new ArrayList<>();
        // The tabs are assumed to come in the same order as ResType.values(), because index t is
        // used for both.
        StorePageParser.parseTabs(tabs, ShopDataManager.getInstance().getData());
        String[] titles = {"Eyes", "Vivid", "Duo"};
        LocalResManager.ResType[] types = LocalResManager.ResType.values();
        int[] titleIds = {R.id.sticker_title, R.id.filter_name, R.id.template_name};
        for (int t = 0; t < 3; t++) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = tapFirstPack(host, tabs.get(t));
            // Each tab opens a different detail class, so the class is resolved from the captured
            // intent's component.
            Activity detail = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            assertEquals(titles[t], ((TextView) detail.findViewById(titleIds[t])).getText().toString());
            // Only the sticker and filter screens have a preview pager to check, each with two
            // pages; the template screen has no such check.
            if (t == 0) {
                assertEquals(2, ((ViewPager) detail.findViewById(R.id.popup_view_pager)).getAdapter().getCount());
            } else if (t == 1) {
                assertEquals(2, ((UltraViewPager) detail.findViewById(R.id.view_pager)).getViewPager().getAdapter().getCount());
            }

            StoreDownloadButton button = detail.findViewById(R.id.download_btn);
            assertEquals(0, button.getState());
            button.performClick();
            waitFor(() -> button.getState() == 2);
            // For t = 0 this builds "editor.beauty.photo.res.sticker.eyes"; for t = 2 it builds
            // "editor.beauty.photo.res.template.duo".
            String pkg = "editor.beauty.photo.res." + types[t].name().toLowerCase() + "." + titles[t].toLowerCase();
            // All three finders are tried because the pack type changes with t; the package name
            // is the failure message.
            assertTrue(pkg, LocalResManager.getInstance().findSticker(pkg) != null
                    || LocalResManager.getInstance().findFilter(pkg) != null
                    || LocalResManager.getInstance().findTemplate(pkg) != null);

            // A second click on a downloaded button (state 2) uses the pack. The event is read
            // right after the click, so it must be posted during performClick.
            button.performClick();
            CloseEvent close = closes.get(closes.size() - 1);
            assertEquals(types[t], close.resType);
            assertEquals(pkg, close.resName);
            // the template screen leaves its closing to the store, which knows where the template goes
            assertEquals(t != 2, detail.isFinishing());
        }
    }
}
