/*
 * Tests LocalResManager's handling of installed resource packs against the app database and the
 * default EventBus. The test instance registers on the bus in setUp and unregisters in tearDown,
 * and it collects each OnStoreResEvent into events. Each test first waits for the start-up install
 * of the bundled packs, which runs on worker threads, and clears the events it posted, so later
 * counts see only the test's own actions. pack copies a zip from target/packs into the app files
 * directory, and addResource installs it from that path.
 */
package com.module.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.library.utils.AppPreferences;
import com.module.AppApplication;
import com.module.store.LocalResManager;
import com.module.store.OnStoreResEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppStatsInitializer;
import unnamed.ConfigInitializer;
import unnamed.FilterGroup;

/** Installed resource packs: built-ins at first start, install, list in order, reorder, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalResourcesTest {
    private final List<OnStoreResEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(OnStoreResEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Unregistering in tearDown keeps the default bus from delivering to a finished test
        // instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static String pack(String name) throws Exception {
        File target = new File(AppApplication.getAppContext().getFilesDir(), name);
        // REPLACE_EXISTING lets a test copy the same pack again in order to reinstall it.
        Files.copy(new File("target/packs/" + name + ".zip").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getPath();
    }

    /** The app start installs the bundled packs on worker threads; waits for it, then forgets its events. */
    private void waitForStart() throws Exception {
        // Polls at most 200 times, 50 ms apart (about 10 s), until the init flag is saved and the
        // lipstick sticker can be found. It does not fail on timeout.
        for (int i = 0; i < 200 && !(AppPreferences.getBoolean(AppApplication.getAppContext(), "IS_INITED_FILTER_LOCAL_DATA")
                && LocalResManager.getInstance().findSticker("editor.beauty.photo.res.sticker.lipsticks") != null); i++) {
            Thread.sleep(50);
        }
        // An extra pause lets events posted just after the flag is set arrive before the list is
        // cleared.
        Thread.sleep(100);
        events.clear();
    }

    @Test
    public void builtInPacksAreInstalledAtFirstStart() throws Exception {
        waitForStart();
        // Running the built-in install again must not add a second copy: one sticker remains.
        ConfigInitializer.installBuiltInStickers();

        List<Sticker> stickers = LocalResManager.getInstance().getStickers();
        assertEquals(1, stickers.size());
        assertEquals("editor.beauty.photo.res.sticker.lipsticks", stickers.get(0).getKey());
        List<FilterGroup> groups = AppStatsInitializer.getInstance().loadFilterGroups(true);
        assertEquals(2, groups.size());
        assertEquals("Portrait", groups.get(0).title);
        assertEquals("Sweet", groups.get(1).title);
        assertEquals("Soft", groups.get(0).items.get(0).title);
        assertEquals(2, groups.get(1).items.get(0).filterType);
    }

    @Test
    public void installListReorderAndDelete() throws Exception {
        waitForStart();
        LocalResManager manager = LocalResManager.getInstance();
        // Removes the built-in sticker so the sticker list holds only the packs installed below.
        assertTrue(manager.deleteSticker(manager.findSticker("editor.beauty.photo.res.sticker.lipsticks")));
        events.clear();
        assertTrue(manager.addResource(LocalResManager.ResType.STICKER, pack("sticker_eyes")));
        assertTrue(manager.addResource(LocalResManager.ResType.STICKER, pack("sticker_mustache")));
        assertTrue(manager.addResource(LocalResManager.ResType.TEMPLATE, pack("template_duo")));
        assertTrue(manager.addResource(LocalResManager.ResType.FILTER, pack("filter_vivid")));
        // A sticker zip offered as a template is refused and posts no event. Five calls therefore
        // give four events, in install order, so index 2 is the template.
        assertFalse(manager.addResource(LocalResManager.ResType.TEMPLATE, pack("sticker_eyes")));
        assertEquals(4, events.size());
        assertEquals("editor.beauty.photo.res.template.duo", events.get(2).resKey);

        List<Sticker> stickers = manager.getStickers();
        assertEquals("editor.beauty.photo.res.sticker.eyes", stickers.get(0).getKey());
        assertEquals("editor.beauty.photo.res.sticker.mustache", stickers.get(1).getKey());
        assertEquals(2, manager.findTemplate("editor.beauty.photo.res.template.duo").getResource().getCount());
        // The vivid filter pack holds two filters.
        assertEquals(2, manager.getFilters().get(0).getResource().getFilters().size());

        // the local list saves its new order as each row's index (LocalResManagerActivity.onPause)
        StickerDao dao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
        // Swapping the saved indexes reorders getStickers, which puts mustache first.
        stickers.get(0).setIndex(1);
        stickers.get(1).setIndex(0);
        dao.save(stickers.get(0));
        dao.save(stickers.get(1));
        assertEquals("editor.beauty.photo.res.sticker.mustache", manager.getStickers().get(0).getKey());

        // installing a pack again replaces its row and puts it last
        manager.addResource(LocalResManager.ResType.STICKER, pack("sticker_mustache"));
        assertEquals("editor.beauty.photo.res.sticker.mustache", manager.getStickers().get(1).getKey());
        assertEquals(OnStoreResEvent.EventType.DELETE, type(events.get(4)));

        assertTrue(manager.deleteSticker(manager.findSticker("editor.beauty.photo.res.sticker.eyes")));
        assertNull(manager.findSticker("editor.beauty.photo.res.sticker.eyes"));
        assertEquals(1, manager.getStickers().size());
    }

    /**
     * Reads the private eventType field by reflection.
     */
    private static OnStoreResEvent.EventType type(OnStoreResEvent event) throws Exception {
        Field field = OnStoreResEvent.class.getDeclaredField("eventType");
        field.setAccessible(true);
        return (OnStoreResEvent.EventType) field.get(event);
    }
}
