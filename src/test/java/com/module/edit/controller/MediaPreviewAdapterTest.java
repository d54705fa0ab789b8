/*
 * Builds MediaPreviewAdapter pages for a photo, a playable video and an unreadable video, all
 * found through MediaScanner over a fake media store. ShadowMediaPlayer gets media info only for
 * the playable clip, so the other player fails. Once all three pages exist, the test counts the
 * pages showing the image view, the toasts and the players created. It also checks that the second
 * player plays.
 */
package com.module.edit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.edit.bean.MediaBean;
import com.module.edit.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.MediaScanner;
import unnamed.MediaScannerTest;

/** The preview pager's pages: a photo in the PhotoView, a video played by FrameVideoView, a broken video told. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewAdapterTest {
    @Test
    public void photosShowAndVideosPlayOrTellTheirError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaScannerTest.FakeMediaStore store = MediaScannerTest.FakeMediaStore.install();
        String folder = new File(activity.getExternalFilesDir(null), "DCIM/Camera").getPath();
        // The query returns broken.mp4 first and clip.mp4 second, so index 1 below is the clip.
        store.add(folder + "/photo.jpg", "image/jpeg", 100);
        store.add(folder + "/clip.mp4", "video/mp4", 200);
        store.add(folder + "/broken.mp4", "video/mp4", 300);
        List<MediaBean> media = MediaScanner.queryMedia(activity, folder);
        // Only the clip gets media info: 1000 ms long with no preparation delay. broken.mp4 has
        // none, so its player errors.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, media.get(1).uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer in creation order, so index 1 is the clip's player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });

        ViewPagerFixed pager = new ViewPagerFixed(activity);
        // A limit of 2 keeps both pages after page 0 alive, so all three pages are built at once.
        pager.setOffscreenPageLimit(2);
        activity.setContentView(pager);
        MediaPreviewAdapter adapter = new MediaPreviewAdapter(activity);
        adapter.setMediaList(media);
        pager.setAdapter(adapter);
        // Runs posted work so the pages are added and the players prepare.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, pager.getChildCount());
        int photos = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.image_view).getVisibility() == View.VISIBLE) {
                photos++;
            }
        }
        assertEquals(1, photos);
        // broken.mp4 (page 0) cannot be read and says so; clip.mp4 (page 1) prepares and plays
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
    }
}
