/*
 * Serves the mustache pack from a LocalServer under the path of its configured URL, then shows
 * that not-installed package in a ViewPager. Clicking the page's download button replaces the page
 * with a StickerDownloadProcessLayout and then with a BaseRecyclerView of stickers; settle polls
 * for each stage. A StickerIconAdapter strip keyed to the same package checks that the finished
 * download also marks its icon READY. Finally, a tap on a listed sticker must reach the item click
 * listener.
 */
package com.module.edit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.camera.view.BaseRecyclerView;
import com.module.edit.bean.ResourceHolder;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.edit.view.StickerDownloadProcessLayout;
import com.module.store.ResDownloadManager;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigInitializer;
import unnamed.StickerConfig;

/**
 * The sticker bar's packages: the bundled pack is ready, a pack not installed shows its download
 * button, downloads from the local server and then shows its stickers, whose tap hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPackagePagerAdapterTest {
    /**
     * Polls up to 500 times, 20 ms apart, idling the main looper each time so download callbacks
     * posted to it can run, until page 0 has the wanted type. On timeout, the assert message names
     * that type.
     */
    private static void settle(ViewPager pager, Class<?> pageType) throws InterruptedException {
        for (int i = 0; i < 500 && !(pager.getChildCount() > 0 && pageType.isInstance(pager.getChildAt(0))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pageType.getSimpleName(), pageType.isInstance(pager.getChildAt(0)));
    }

    @Test
    public void packageNotInstalledDownloadsThenShowsItsStickers() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        File to = new File(data, StickerConfig.stickerUrls[3].replaceFirst("^http://[^/]+/files/", ""));
        to.getParentFile().mkdirs();
        Files.copy(new File("target/packs/sticker_mustache.zip").toPath(), to.toPath());
        LocalServer server = LocalServer.start(data);
        // The finally block stops the server even when an assertion fails.
        try {
            check();
        } finally {
            server.stop();
        }
    }

    private void check() throws Exception {
        // Installs the built-ins so the package list begins with the lipstick pack, already READY.
        ConfigInitializer.installBuiltInStickers();
        List<StickerPackageDataBean> packages = new ConfigInitializer().loadStickerPackages();
        assertEquals(StickerConfig.lipstickResKeys[0], packages.get(0).iconPath);
        assertEquals(StickerPackageDataBean.TYPE.READY, packages.get(0).state);
        StickerPackageDataBean mustache = null;
        for (StickerPackageDataBean bean : packages) {
            // Packages are matched by id, which here equals the pack's download URL.
            if (StickerConfig.stickerUrls[3].equals(bean.id)) {
                mustache = bean;
            }
        }
        assertEquals(StickerPackageDataBean.TYPE.NO_READY, mustache.state);

        List<StickerPackageDataBean> shown = new ArrayList<>();
        shown.add(mustache);
        StickerPackagePagerAdapter adapter = new StickerPackagePagerAdapter();
        // Only the mustache package is shown, so page 0 is its page.
        adapter.setPackages(shown);
        final List<ResourceHolder> clicked = new ArrayList<>();
        adapter.setItemClickListener(new StickerPackagePagerAdapter.OnStickerItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ResourceHolder holder) {
                clicked.add(holder);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 300));
        pager.setAdapter(adapter);
        // The icon strip lights the package's icon up when its download finishes.
        StickerIconAdapter.IconBean icon = new StickerIconAdapter.IconBean();
        // The key is ResDownloadManager.hashKey of the package id, which links the icon to this
        // download.
        icon.key = ResDownloadManager.hashKey(mustache.id);
        icon.downloadState = StickerIconAdapter.IconBean.TYPE.NO_READY;
        List<StickerIconAdapter.IconBean> icons = new ArrayList<>();
        icons.add(icon);
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        strip.setAdapter(new StickerIconAdapter<>(activity, icons));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        // Before the download, the page's first child is the download button.
        TextView download = (TextView) page.getChildAt(0);
        download.performClick();
        // Waits first for the progress layout, then for the sticker list that replaces it.
        settle(pager, StickerDownloadProcessLayout.class);
        settle(pager, BaseRecyclerView.class);

        assertEquals(StickerPackageDataBean.TYPE.READY, mustache.state);
        assertEquals(StickerIconAdapter.IconBean.TYPE.READY, icon.downloadState);
        assertEquals("editor.beauty.photo.res.sticker.mustache", mustache.source.getKey());
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        // Measuring and laying out the list creates its child views, so getChildAt below returns a
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        assertEquals(1, clicked.size());
        // The clicked holder carries height 1 and a drawable id that resolves against its own
        // resources.
        assertEquals(1, clicked.get(0).height);
        assertNotNull(clicked.get(0).resources.getDrawable(clicked.get(0).id));
    }
}
