/*
 * Tests LocalResManagerActivity as the store opens it. setUp waits until app start has installed
 * the bundled packs, then installs the eyes sticker zip through addResource, so the list has a
 * pack that can be deleted. The test object then subscribes to EventBus and collects
 * FilterChangedEvents. open() captures the intent that start() fires and builds the real activity
 * from it. page() selects a tab and forces a layout so that rows exist. One test checks each tab's
 * rows, the empty view and deletion after confirmation; the other checks that a reordered list is
 * stored and announced when the screen pauses.
 */
package com.module.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.utils.AppPreferences;
import com.module.AppApplication;
import com.module.db.Sticker;
import com.module.store.LocalResManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.FilterChangedEvent;

/** The local resource manager as the store opens it: installed packs per tab, delete, the stored order. */
@RunWith(RobolectricTestRunner.class)
public class LocalResManagerTest {
    private static final String LIPSTICKS = "editor.beauty.photo.res.sticker.lipsticks";
    private static final String EYES = "editor.beauty.photo.res.sticker.eyes";
    /**
     * JUnit creates a new test object for each method, so this list starts empty in every test.
     */
    private final List<FilterChangedEvent> events = new ArrayList<>();
    private String eyesPath;

    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        events.add(event);
    }

    /** After the start has installed the bundled packs, the eyes sticker pack is installed as a download would. */
    @Before
    public void setUp() throws Exception {
        // Both conditions are needed: the preference flag and the lipsticks sticker together show
        // that the bundled install has finished.
        StoreDetailTest.waitFor(() -> AppPreferences.getBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA")
                && LocalResManager.getInstance().findSticker(LIPSTICKS) != null);
        File eyes = new File(AppApplication.getAppContext().getFilesDir(), "eyes");
        // The zip is copied under the app's files folder with no extension. addResource must
        // return true, and the delete test later checks that this same file is removed.
        Files.copy(new File("target/packs/sticker_eyes.zip").toPath(), eyes.toPath());
        eyesPath = eyes.getPath();
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.STICKER, eyesPath));
        // Registering only after the install means an event from addResource is not counted. Only
        // what the test itself triggers lands in events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The activity is built from the intent that start() fired, so it sees the same extras the
     * store would pass.
     */
    private static ActivityController<LocalResManagerActivity> open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocalResManagerActivity.start(host, null, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LocalResManagerActivity.class, intent).setup();
    }

    /** The list of the page shown, laid out. */
    private static RecyclerView page(Activity activity, int tab) {
        // smoothScroll is false so the page changes at once, with no animation left pending.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay out views by itself; without this measure and layout, the
        // RecyclerViews would have no child rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A ViewPager's child order does not follow page position. The page on screen is the child
        // whose left edge equals the pager's scrollX, with child 0 as the fallback.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        return page.findViewById(R.id.res_list);
    }

    /**
     * The row is a child index among the laid-out views. It matches the adapter position only
     * while the list is unscrolled.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.res_title)).getText().toString();
    }

    @Test
    public void tabsListInstalledPacksAndDeleteAfterConfirmation() throws Exception {
        LocalResManagerActivity activity = open().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals("Filters", pager.getAdapter().getPageTitle(1));

        RecyclerView filters = page(activity, 1);
        assertEquals("Portrait", title(filters, 0));
        assertEquals("Sweet", title(filters, 1));
        RecyclerView templates = page(activity, 2);
        assertEquals(0, templates.getAdapter().getItemCount());
        // The empty view sits beside the list in the same parent, so it is reached through the
        // list's parent.
        assertEquals(View.VISIBLE, ((View) templates.getParent()).findViewById(R.id.empty_view).getVisibility());

        RecyclerView stickers = page(activity, 0);
        assertEquals("Lipsticks", title(stickers, 0));
        // Row 0 is the bundled lipsticks pack; row 1 is the eyes pack installed in setUp.
        assertFalse(stickers.getChildAt(0).findViewById(R.id.delete_img).isEnabled()); // bundled
        stickers.getChildAt(1).findViewById(R.id.delete_img).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Nothing is deleted until the dialog's yes button is tapped.
        confirm.findViewById(R.id.dialog_confirm_yes).performClick();
        // One confirmed delete must update four things: the adapter, the file on disk, the
        // manager's lookup, and a single event naming the sticker type and the eyes key.
        assertEquals(1, stickers.getAdapter().getItemCount());
        assertFalse(new File(eyesPath).exists());
        assertNull(LocalResManager.getInstance().findSticker(EYES));
        assertEquals(1, events.size());
        assertEquals(LocalResManager.ResType.STICKER, events.get(0).resType);
        assertEquals(EYES, events.get(0).resName);
    }

    @Test
    public void orderOfTheListsIsStoredWhenTheScreenPauses() throws Exception {
        ActivityController<LocalResManagerActivity> controller = open();
        // The 200 ms sleep gives any asynchronous store time to post before the event list is
        // checked as empty.
        controller.pause().resume(); // nothing moved: no event
        Thread.sleep(200);
        assertTrue(events.isEmpty());

        @SuppressWarnings("unchecked")
        BaseRecyclerAdapter<Object> adapter = (BaseRecyclerAdapter<Object>) page(controller.get(), 0).getAdapter();
        Object lipsticks = adapter.getItem(0);
        // Removing item 0 and inserting it at 1 turns [Lipsticks, Eyes] into [Eyes] and then into
        // [Eyes, Lipsticks].
        adapter.removeItem(0);
        adapter.addItem(1, lipsticks); // as a drag of the first row below the second
        controller.pause();
        // The store after pause is awaited rather than assumed, since the event arrives
        // asynchronously.
        StoreDetailTest.waitFor(() -> events.size() == 1);
        assertEquals(LocalResManager.ResType.STICKER, events.get(0).resType);
        List<Sticker> stored = LocalResManager.getInstance().getStickers();
        assertEquals(EYES, stored.get(0).getKey());
        assertEquals(LIPSTICKS, stored.get(1).getKey());
        // Each sticker's stored index follows its new position: lipsticks moved from 0 to 1.
        assertEquals(1, stored.get(1).getIndex());
    }
}
