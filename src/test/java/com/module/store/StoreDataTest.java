/*
 * Runs store code against a LocalServer serving pack zips from a temporary directory. startServer
 * copies packs from target/packs into the paths the store URLs expect and starts the server before
 * any test. setUp waits for ShopDataManager's startup fetch to settle, resets StoreHandler's
 * failure switch and request log, and registers the test on EventBus; tearDown unregisters it. The
 * tests refresh the store page, enqueue downloads, or parse a hand-built page. waitFor polls a
 * result list while idling the main looper, because loads and FilterChangedEvents arrive
 * asynchronously.
 */
package com.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.module.store.activity.StorePageParser;
import com.module.store.bean.FilterItemBean;
import com.module.store.bean.StorePageBean;
import com.module.store.bean.TemplateItemBean;
import com.snail.download.DLDownLoadManager;

import localserver.LocalServer;
import localserver.StoreHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.DataRefresher;
import unnamed.FilterChangedEvent;
import unnamed.PageDataNode;
import unnamed.StickerConfig;
import unnamed.StoreDataLoader;
import unnamed.UpdateManager;

/** Store data from the local server (refresh, backup URL, 8 h cache), pack download and install, preload. */
@RunWith(RobolectricTestRunner.class)
public class StoreDataTest {
    /**
     * The server is static, being started and stopped by the class-level hooks, and it is shared
     * by every test.
     */
    private static LocalServer server;
    /**
     * Records the cache flag of each successful load, in arrival order.
     */
    private final List<Boolean> loads = new ArrayList<>();
    private final List<FilterChangedEvent> events = new ArrayList<>();

    /**
     * EventBus delivers FilterChangedEvents here only between the register in setUp and the
     * unregister in tearDown.
     */
    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        events.add(event);
    }

    /** The server is up before the app starts, as on a device (the start fetches the store page). */
    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        copy("sticker_eyes", new File(data, "store/stickers/eyes.zip"));
        copy("filter_vivid", new File(data, "store/filters/vivid.zip"));
        copy("template_duo", new File(data, "store/templates/duo.zip"));
        copy("sticker_eyes", new File(data, StickerConfig.stickerUrls[0].replaceFirst("^http://[^/]+/files/", "")));
        copy("sticker_femaleabdominal", new File(data, StickerConfig.stickerUrls[1].replaceFirst("^http://[^/]+/files/", "")));
        // The server must be up before the app starts, because the start fetches the store page.
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the start's own fetch settles first
        for (int i = 0; i < 300 && ShopDataManager.getInstance().getData() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // These static fields are shared with the server's handler and outlive each test, so they
        // are reset before every test.
        StoreHandler.primaryDown = false;
        StoreHandler.requests.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the parent directories first. Files.copy without REPLACE_EXISTING throws if the
     * target exists, so each destination must be a distinct path.
     */
    private static void copy(String pack, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("target/packs/" + pack + ".zip").toPath(), to.toPath());
    }

    /**
     * Waits up to 500 × 20 ms, about 10 s, then asserts the exact size, so both too few and too
     * many results fail the test.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void refreshUsesBackupUrlThenCachesForEightHours() throws Exception {
        ShopDataManager manager = ShopDataManager.getInstance();
        manager.addListener(new StoreDataLoader.DataLoadCallback<PageDataNode>() {
            @Override
            public void notifySuccess(PageDataNode data, boolean cache) {
                loads.add(cache);
            }

            @Override
            public void notifyError(int code, String message) {
            }
        });
        UpdateManager.getInstance().checkForUpdate(); // drops the page the start cached
        // With the primary down, the request log shows "page {" first and then "page/backup {".
        // The load is reported as fresh, with cache set to false.
        StoreHandler.primaryDown = true;
        manager.refresh();
        waitFor(loads, 1);
        assertFalse(loads.get(0));
        assertTrue(StoreHandler.requests.get(0).startsWith("page {"));
        assertTrue(StoreHandler.requests.get(1).startsWith("page/backup {"));

        List<StorePageBean> tabs = new ArrayList<>();
        // The parsed page has three tabs. Tab 1 is Filters, with the vivid filter and two detail
        // names. Tab 2 holds a template with two pictures.
        StorePageParser.parseTabs(tabs, manager.getData());
        assertEquals(3, tabs.size());
        assertEquals("Filters", tabs.get(1).title);
        FilterItemBean filter = (FilterItemBean) tabs.get(1).categories.get(0).items.get(0);
        assertEquals("editor.beauty.photo.res.filter.vivid", filter.packageName);
        assertEquals(2, filter.detailNameList.size());
        assertEquals(2, ((TemplateItemBean) tabs.get(2).categories.get(0).items.get(0)).templatePicCount);

        // within 8 h the cached page is used without asking the server
        StoreHandler.requests.clear();
        manager.refresh();
        waitFor(loads, 2);
        assertTrue(loads.get(1));
        assertTrue(StoreHandler.requests.isEmpty());

        // an entry older than 8 h is fetched again
        String key = "store_page_" + DataRefresher.ROOT_INDEX;
        JSONObject cached = new JSONObject(UpdateManager.getInstance().getExtrasStore().getString(DataRefresher.class, key));
        cached.put("cache_create_time", System.currentTimeMillis() - 9 * 3600_000L);
        UpdateManager.getInstance().getExtrasStore().putString(DataRefresher.class, key, cached.toString());
        manager.refresh();
        waitFor(loads, 3);
        assertFalse(loads.get(2));
        assertEquals(1, StoreHandler.requests.size());
    }

    @Test
    public void downloadedPackIsInstalledAndStickersArePreloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The downloader is initialised with the application before any pack is enqueued.
        DLDownLoadManager.getInstance().init(app);
        String url = "http://127.0.0.1:8765/files/store/filters/vivid.zip";
        ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.FILTER, url, "Vivid", null);
        waitFor(events, 1);
        assertEquals(LocalResManager.ResType.FILTER, events.get(0).resType);
        // The installed filter is found by its package name under filterDir, in a directory named
        // by hashKey of the download URL.
        assertEquals(new File(StorePaths.filterDir, ResDownloadManager.hashKey(url)).getPath(),
                LocalResManager.getInstance().findFilter("editor.beauty.photo.res.filter.vivid").getPath());

        // the home screen preloads the first two built-in sticker downloads
        ResDownloadManager.getInstance().downloadNextPending();
        // Two more events arrive, one for each preloaded sticker, bringing the total to three.
        // Both sticker packages can then be found.
        waitFor(events, 3);
        assertNotNull(LocalResManager.getInstance().findSticker("editor.beauty.photo.res.sticker.eyes"));
        assertNotNull(LocalResManager.getInstance().findSticker("editor.beauty.photo.res.sticker.femaleabdominal"));
    }

    /**
     * Builds a level-11 store item of type 1. The same URL goes into both the shop image list and
     * the download list.
     */
    private static JSONObject sticker(String title, String pkg, String version, String url) throws Exception {
        JSONObject extras = new JSONObject().put("sticker_title", title).put("package_name", pkg).put("version_code", version)
                .put("sticker_shop_img", new JSONArray().put(url)).put("sticker_detail_download_url", new JSONArray().put(url));
        return new JSONObject().put("level", 11).put("params", new JSONObject().put("type", 1).put("extras", extras));
    }

    /**
     * Builds a tree node with a title, a level and its children as a JSON array.
     */
    private static JSONObject node(String title, int level, JSONObject... children) throws Exception {
        return new JSONObject().put("title", title).put("level", level).put("children", new JSONArray(children));
    }

    @Test
    public void pageKeepsOnlyValidItemsCategoriesAndTabs() throws Exception {
        UpdateManager.create(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:8765/a.zip";
        JSONObject good = sticker("Eyes", "p.eyes", "1", url);
        // The first category keeps only good. Its other four items each break a field: an empty
        // title, a null package, version "0", or an ftp URL. The untitled category is dropped
        // although it holds good. "Bad" has no valid item. The "Empty" tab holds only an invalid
        // category and is dropped as a whole. What remains is one tab, one category and one item.
        JSONObject root = node("store", 0,
                node("Tab", 0,
                        node("Stickers", 8, good, sticker("", "p.a", "1", url), sticker("A", null, "1", url),
                                sticker("A", "p.a", "0", url), sticker("A", "p.a", "1", "ftp://x/a.zip")),
                        node("", 8, good),
                        node("Bad", 8, sticker("A", "p.a", "0", url))),
                node("Empty", 0, node("Bad", 8, sticker("", "p.a", "1", url))));
        List<StorePageBean> tabs = new ArrayList<>();
        // The root gets index 300 and is wrapped under "data", the shape parseResponse reads.
        StorePageParser.parseTabs(tabs, new DataRefresher().parseResponse(new JSONObject().put("data", root.put("index", 300))));
        assertEquals(1, tabs.size());
        assertEquals(1, tabs.get(0).categories.size());
        assertEquals(1, tabs.get(0).categories.get(0).items.size());
    }
}
