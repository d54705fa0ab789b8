/*
 * Runs the store screen end to end against a LocalServer. The server serves a temp directory built
 * from the stub data plus three built packs copied under store/, and it starts once for the class
 * and stops after all tests. Tests open the store the way home does through storeFromHome.
 * downloadAndUseFirstPack then lays the store out, finds the visible pager page, opens the first
 * pack's detail screen, downloads the pack and taps use, leaving the started route for the test to
 * check. The second test turns ad fill on and records the events for id 1089 while home enters the
 * store again.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.module.gallery.controller.GalleryActivity;
import com.module.store.activity.LocalResManagerActivity;
import com.module.store.activity.StoreActivity;
import com.module.store.ShopDataManager;
import com.module.store.view.StoreDownloadButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adstandin.AdFill;
import unnamed.AdManager;
import unnamed.AdModule;
import unnamed.EventCallback2;
import unnamed.MessageData;

/** The store screen as home starts it, against the local server's store and packs. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Shared by every test in the class; it is static because the class-level hooks that start and
     * stop it must be static.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temp directory on each run, because copy does not replace existing targets and
        // would fail on files left from an earlier run.
        File data = Files.createTempDirectory("storejobs").toFile();
        Path config = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(config)) {
            // Mirrors every regular file under stubs/data at the same relative path in the temp
            // dir; the cast turns the stream's iterator into an Iterable for the for-each loop.
            for (Path from : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                copy(from.toFile(), new File(data, config.relativize(from).toString()));
            }
        }
        // Places the three built packs at the store/ paths the server serves them from.
        copy(new File("target/packs/sticker_eyes.zip"), new File(data, "store/stickers/jobs_eyes.zip"));
        copy(new File("target/packs/filter_vivid.zip"), new File(data, "store/filters/jobs_vivid.zip"));
        copy(new File("target/packs/template_duo.zip"), new File(data, "store/templates/jobs_duo.zip"));
        server = LocalServer.start(data);
    }

    private static void copy(File from, File to) throws Exception {
        // Creates missing parent folders first, because Files.copy needs the target's folder to
        // exist.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of a 10 ms sleep followed by an idle of the main looper, so about 5 s.
        // Unlike the gallery helper, it runs only what is due and does not advance the looper's
        // clock.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message gives a timeout a readable reason.
        assertTrue("timed out", condition.call());
    }

    private static void layout(Activity activity) {
        // Runs pending main-thread work first, so the page change is in place before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 1080x1920, so the pager and its lists
        // have sizes and create their child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Home's store button: StoreActivity.start as MainActivity calls it; the intent it starts, once started. */
    private static Intent storeFromHome(Activity home) throws Exception {
        StoreActivity.start(home, StoreActivity.EnterStoreType.HOME, 0);
        // The start can come late, as in the second test where the reward video plays first, so
        // this waits until home has recorded a start; peek leaves that start in place.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps the first pack on the store's current page, downloads it on its detail screen, then taps "use". */
    static void downloadAndUseFirstPack(StoreActivity store, ViewPager pager, int tab) throws Exception {
        // Switches without smooth scrolling, so the page is in place right after layout.
        pager.setCurrentItem(tab, false);
        layout(store);
        ViewGroup page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; with
            // 1080 px pages and no margin, tab 2's page sits at left 2160.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ViewGroup) pager.getChildAt(i);
            }
        }
        // The page's first child is the rows list, and its first row holds the category list;
        // these getChildAt(0) calls only work after layout has created the views.
        RecyclerView rows = (RecyclerView) page.getChildAt(0);
        RecyclerView packs = rows.getChildAt(0).findViewById(R.id.category_list);
        View pack = packs.getChildAt(0);
        // The tap goes to the item's filter_preview view where it has one, otherwise to the whole
        // item.
        View preview = pack.findViewById(R.id.filter_preview);
        (preview != null ? preview : pack).performClick();
        Intent detailIntent = shadowOf(store).getNextStartedActivity();
        // The detail screen's class is read from the intent the store started, then built as an
        // Activity subclass.
        Activity detail = Robolectric.buildActivity(
                Class.forName(detailIntent.getComponent().getClassName()).asSubclass(Activity.class), detailIntent).setup().get();
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        button.performClick();
        // The same button is clicked twice: once to start the download, and once more, as use,
        // after its state reaches 2.
        waitFor(() -> button.getState() == 2);
        button.performClick();
        // Idles so the start posted by the use click is recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeShowsTheServersTabsDownloadsAndAppliesPacksAndOpensTheManager() throws Exception {
        // The store data is fetched when the application starts, and the store screen is opened
        // only after it has arrived.
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, storeFromHome(home)).setup().get();
        ViewPager pager = store.findViewById(R.id.view_pager);
        String[] titles = {"Stickers", "Filters", "Templates"};
        assertEquals(3, pager.getAdapter().getCount());
        for (int t = 0; t < 3; t++) {
            assertEquals(titles[t], pager.getAdapter().getPageTitle(t).toString());
        }

        // a sticker pack from home's store goes to the editor's sticker bar through the gallery's deep link
        downloadAndUseFirstPack(store, pager, 0);
        // Tab 0 is Stickers; using a sticker pack starts an ACTION_VIEW link rather than an
        // explicit intent.
        Intent route = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The expected link comes from the gallery's own router builder, given the sticker bar id
        // and the pack key.
        assertEquals(GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, "editor.beauty.photo.res.sticker.eyes"),
                route.getDataString());
        // Resolving through the package manager checks that the manifest sends this link to the
        // gallery.
        assertEquals(GalleryActivity.class.getName(),
                store.getPackageManager().resolveActivity(route, 0).activityInfo.name);

        // a template pack goes to the gallery's template pick
        downloadAndUseFirstPack(store, pager, 2);
        // On tab 2, Templates, use starts the gallery directly, with the pack key in the
        // template_pkg_name extra.
        route = shadowOf(store).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("editor.beauty.photo.res.template.duo", route.getStringExtra("template_pkg_name"));

        store.findViewById(R.id.local_img).performClick();
        Intent manager = shadowOf(store).getNextStartedActivity();
        assertEquals(LocalResManagerActivity.class.getName(), manager.getComponent().getClassName());
        Activity local = Robolectric.buildActivity(LocalResManagerActivity.class, manager).setup().get();
        // The manager's pager has three pages, as the store has three tabs.
        assertEquals(3, ((ViewPager) local.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void theStoresRewardSlotLetsHomeIntoTheStoreWithAndWithoutFill() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        storeFromHome(home); // no fill: no ad, the store opens

        AdFill.fill = true;
        // With fill on, this waits until an ad for 1089 is ready for home before entering the
        // store.
        waitFor(() -> AdManager.getInstance().hasAd(1089, home));
        List<Integer> events = new ArrayList<>();
        // Records every event id for 1089, so both the shown and the rewarded event can be checked
        // in any order.
        EventCallback2 recorder = new EventCallback2() {
            @Override
            public void onResult(int eventId, String paras, MessageData data) {
                events.add(eventId);
            }
        };
        AdManager.getInstance().addListener(1089, recorder);
        storeFromHome(home); // the reward video plays, then the store opens
        assertTrue(events.toString(), events.contains(AdModule.EVENT_SHOWN) && events.contains(AdModule.EVENT_REWARDED));
        // Removes the recorder so that it does not outlive the test.
        AdManager.getInstance().removeListener(1089, recorder);
    }
}
