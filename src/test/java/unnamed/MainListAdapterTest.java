/*
 * Checks the home list end to end against shop data served by a local server. The class starts the
 * server once over a temp folder holding three prebuilt packs and stops it after all tests. The
 * test waits for the app's shop data and parses its first group. It then lays out a
 * MainListAdapter holding a header item and that group on a 6-span grid with MainSpanSizeLookup.
 * Finally it checks that both rows fill the list width, that the second header tile reports an
 * edit FuncItem to the listener, and that a category row's "more" button starts StoreActivity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.main.view.MainFuncLayout;
import com.module.main.view.MainStoreLayout;
import com.module.store.ShopDataManager;
import com.module.store.activity.StorePageParser;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.StorePageBean;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The home list (MainListAdapter on MainSpanSizeLookup's grid) with the local server's shop data. */
@RunWith(RobolectricTestRunner.class)
public class MainListAdapterTest {
    /**
     * Class-wide, so it is shared by every test. It is assigned in startServer and stopped in
     * stopServer.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each pair names a zip under target/packs (first element) and its served path under
        // store/ (second element plus ".zip"). For example, sticker_eyes.zip is served as
        // store/stickers/eyes.zip. Files.copy throws if the source zip is missing, so the packs
        // must be built before this runs.
        File data = Files.createTempDirectory("server").toFile();
        String[][] packs = {{"sticker_eyes", "stickers/eyes"}, {"filter_vivid", "filters/vivid"}, {"template_duo", "templates/duo"}};
        for (String[] pack : packs) {
            File to = new File(data, "store/" + pack[1] + ".zip");
            // mkdirs is needed because Files.copy does not create the target's parent folders.
            to.getParentFile().mkdirs();
            Files.copy(new File("target/packs/" + pack[0] + ".zip").toPath(), to.toPath());
        }
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void headerTilesOpenTheirToolsAndTheFirstStoreGroupLinksToTheStore() throws Exception {
        // The app's start fetches the shop data; the home reads its first group.
        for (int i = 0; i < 500 && ShopDataManager.getInstance().getData() == null; i++) {
            // Polls at most 500 times at 20 ms each, about 10 seconds. Idling the main looper each
            // round runs callbacks posted there, so the data can be set while the test thread
            // waits.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<StorePageBean> groups = new ArrayList<>();
        // Fills groups from the raw shop data. The assertion below needs at least one group, since
        // only the first is shown.
        StorePageParser.parseTabs(groups, ShopDataManager.getInstance().getData());
        assertTrue(groups.size() > 0);
        StorePageBean group = groups.get(0);

        // setup() drives the activity through create, start and resume, so it has a window to lay
        // the list out in.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Collects every FuncItem the listener receives. The assertions expect exactly one after a
        // single tap.
        final List<FuncData.FuncItem> clicked = new ArrayList<>();
        List<MainListAdapter.Item> items = new ArrayList<>();
        // Order matters: the header is position 0 and the store group position 1, and the child
        // indexes read below depend on it.
        items.add(MainListAdapter.Item.createHeader());
        items.add(MainListAdapter.Item.create(group));
        MainListAdapter adapter = new MainListAdapter(activity, items);
        adapter.setListener(new MainListAdapter.Listener() {
            @Override
            public void onFuncClick(FuncData.FuncItem item) {
                clicked.add(item);
            }

            // Selection changes are not under test, so this callback does nothing.
            @Override
            public void onSelectionChanged(int position, String title) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        // The list has 6 spans, and the lookup decides each position's span. The width checks
        // below expect both items to take the full row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 6);
        layoutManager.setSpanSizeLookup(new MainSpanSizeLookup(adapter, layoutManager));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the layout passes queued on the main looper, so the list has children before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // One child per item: the header and the store group.
        assertEquals(2, list.getChildCount());
        MainFuncLayout header = (MainFuncLayout) list.getChildAt(0);
        assertEquals(list.getWidth(), header.getWidth());
        RecyclerView tiles = header.findViewById(R.id.main_func_rv);
        assertEquals(FuncData.alternateHomeFunctions.length, tiles.getAdapter().getItemCount());
        // The second tile is expected to be labelled with main_func_edit, and tapping it should
        // report a FuncItem of type 0.
        View editTile = tiles.getChildAt(1);
        assertEquals(activity.getString(R.string.main_func_edit),
                ((TextView) editTile.findViewById(R.id.main_func_txt)).getText().toString());
        editTile.performClick();
        assertEquals(1, clicked.size());
        assertEquals(0, clicked.get(0).type);

        MainStoreLayout store = (MainStoreLayout) list.getChildAt(1);
        assertEquals(list.getWidth(), store.getWidth());
        RecyclerView categories = store.findViewById(R.id.main_store_list_rv);
        assertEquals(group.categories.size(), categories.getAdapter().getItemCount());
        // Takes the first category that is neither BANNER nor AD. The same index i is used for the
        // data and for the child views, which relies on one child per category in adapter order.
        // If every laid-out category is a banner or an ad, row stays null and assertNotNull fails.
        View row = null;
        for (int i = 0; i < categories.getChildCount() && row == null; i++) {
            if (group.categories.get(i).type != CategoryBean.CategoryType.BANNER && group.categories.get(i).type != CategoryBean.CategoryType.AD) {
                row = categories.getChildAt(i);
            }
        }
        assertNotNull(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.category_more).getVisibility());
        row.findViewById(R.id.category_more).performClick();
        // getNextStartedActivity pops the intent the shadow recorded for startActivity. The target
        // is compared by class name string.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.module.store.activity.StoreActivity", next.getComponent().getClassName());

        // The home's resume posts the ad event; the store rows bind their ad again.
        EventBusRegistry.getInstance().getAnyChannel("event_main_ad").post(null);
    }
}
