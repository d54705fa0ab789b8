/*
 * Robolectric tests that open PictureEditActivity the way the gallery or the camera does, drive
 * its tools by clicking edit bar items, popups and seek bars, and check the shown bitmap, the rows
 * the save writes and the next activity started. The main looper is advanced after each action
 * because the editor posts work to it; waitFor polls for background work such as saves, downloads
 * and ad loads. Store records the media store inserts, and some tests also start a local file
 * server or set AdFill.fill before launching.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.view.FilterBarView;
import com.module.edit.view.mosaic.MosaicView;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.beauty.RefineAdjustView;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.module.share.controller.IntentFrom;

import adstandin.AdFill;

import localserver.FileDownloadHandler;
import localserver.LocalServer;

import unnamed.ShareHelperTest;
import unnamed.StickerConfig;

/** The picture editor's jobs, started as the gallery and the camera start it, driven through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /** Keeps what the save inserts into the media store. */
    public static class Store extends ContentProvider {
        /**
         * Static so that tests can read it without the provider instance; registering the provider
         * runs onCreate, which empties the list, so each saving test starts from zero rows.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { rows.clear(); return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id returned equals the row count, so the first insert gets id 1 appended to the
            // given uri.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity host;

    private static void idle() {
        // Advances the paused main looper by 600 ms, so posted tasks and delayed tasks due within
        // that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, with a 20 ms sleep and a looper advance each time, so
        // background threads can post their results; the final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The gallery's pick: a JPEG on disk handed over as a MediaBean. */
    private PictureEditActivity fromGallery(int func) throws Exception {
        return fromGallery(func, 60, 40);
    }

    /**
     * Writes a JPEG whose first 30 columns have one colour and the rest another into the cache
     * directory, so the editor decodes a real file uri just as it would for a gallery pick.
     */
    private PictureEditActivity fromGallery(int func, int width, int height) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, x < 30 ? 0xff806040 : 0xff4060a0);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(file);
        bean.path = file.getPath();
        bean.type = 1;
        // A bare host activity launches the editor, and the intent it starts is then built into
        // the real editor activity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PictureEditActivity.launchWithFunc(host, bean, func, null);
        return start(shadowOf(host).getNextStartedActivity());
    }

    private static PictureEditActivity start(Intent intent) {
        PictureEditActivity a = Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * The edit bar is scrolled first so that a view holder exists at the position before the
     * click; in these tests position 1 opens adjust, 3 rotate and 2 crop.
     */
    private static void tool(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.edit_bar_rv);
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void ok(Activity a) {
        // Several bars carry an OK button with the same id; only the shown ones are collected, and
        // the last one found in tree order is clicked.
        View ok = null;
        for (View v : visible(a.getWindow().getDecorView(), R.id.edit_bottom_bar_ok, new ArrayList<>())) {
            ok = v;
        }
        assertNotNull(ok);
        ok.performClick();
        idle();
    }

    private static List<View> visible(View v, int id, List<View> found) {
        // isShown requires the view and all of its ancestors to be visible, so buttons in hidden
        // bars are skipped.
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visible(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static Bitmap picture(PictureEditActivity a) {
        ImageView view = a.findViewById(R.id.image_view);
        // Reads the bitmap the editor currently shows; the cast expects its drawable to be a
        // BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void adjustThenSaveWritesAJpegWithExifIntoTheStoreAndOpensTheShareScreen() throws Exception {
        // Registered under the media store authority, so the editor's save inserts land in Store.
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // nothing applied: Save is off and Exit leaves at once
        PictureEditActivity plain = fromGallery(0);
        assertFalse(plain.findViewById(R.id.edit_top_bar_save).isEnabled());
        plain.findViewById(R.id.edit_top_bar_back).performClick();
        assertTrue(plain.isFinishing());

        PictureEditActivity a = fromGallery(0);
        // Pixel 10,10 lies in the left colour band, and the adjustment at progress 90 has to
        // change it.
        int before = picture(a).getPixel(10, 10);
        tool(a, 1);
        RecyclerView items = a.findViewById(R.id.adjust_bar_rv);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The adjust item opens its slider in a popup, which is taken as the latest popup from the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar seek = popup.getContentView().findViewById(R.id.edit_seek_bar);
        seek.setProgress(90);
        ok(a);
        assertNotEquals(before, picture(a).getPixel(10, 10));
        assertTrue(a.findViewById(R.id.edit_top_bar_save).isEnabled());

        // Exit now asks first
        a.findViewById(R.id.edit_top_bar_back).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(a.isFinishing());
        confirm.dismiss();

        a.findViewById(R.id.edit_top_bar_save).performClick();
        // The save ends by showing a new dialog, so the wait compares the latest dialog with the
        // dismissed confirm dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(1, Store.rows.size());
        String path = Store.rows.get(0).getAsString(MediaStore.Images.Media.DATA);
        assertNotNull(new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME));
        // The saved file's EXIF keeps the picture's width of 60 and carries a date and time.
        assertEquals(60, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));

        // Clicking the share dialog's content starts ShareActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_content).performClick();
        idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    /** With fill, the save's rewarded ad (slot 1004) plays before the share screen opens. */
    @Test
    public void withFillTheSavesAdPlaysBeforeTheShareScreenOpensWithoutItsNativeAd() throws Exception {
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        AdFill.fill = true;
        addShareTarget(); // else the share screen closes at once
        PictureEditActivity a = fromCamera();
        a.findViewById(R.id.edit_top_bar_save).performClick();
        waitFor(() -> Store.rows.size() == 1 && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_content).performClick();
        idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        // The share intent carries the flag saying the save's ad was shown.
        assertTrue(share.getBooleanExtra("extra_ad_save_show_success", false));
        ViewGroup ads = Robolectric.buildActivity(ShareActivity.class, share).setup().get()
                .findViewById(com.st.adsdk.R.id.ad_container);
        idle();
        // With that flag set, the share screen puts nothing into its ad container.
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void withFillTheShareScreenAfterACameraSaveShowsItsNativeAd() throws Exception {
        AdFill.fill = true;
        addShareTarget();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // The shot file holds a single byte; this test checks only the share screen's ad
        // container.
        Files.write(file.toPath(), new byte[]{1});
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(file);
        bean.path = file.getPath();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.Companion.start(host, bean, 0, null); // the camera's save
        Intent share = shadowOf(host).getNextStartedActivity();
        ViewGroup ads = Robolectric.buildActivity(ShareActivity.class, share).setup().get()
                .findViewById(com.st.adsdk.R.id.ad_container);
        // The native ad arrives asynchronously, so the test waits for its summary view before
        // reading its text.
        waitFor(() -> ads.findViewById(com.example.mylibrary.R.id.Summary) != null);
        assertEquals("Ad native_1088", ((TextView) ads.findViewById(com.example.mylibrary.R.id.Summary)).getText().toString());
    }

    /** The "Chat" app that takes a shared picture; without a target the share screen closes at once. */
    static void addShareTarget() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), ShareHelperTest.target("org.example.chat", "org.example.chat.Share", "Chat"));
    }

    /** The camera's Edit: the shot is handed over in memory, and Save is on at once. */
    private PictureEditActivity fromCamera() {
        Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff806040);
        // Column 5 gets a second colour across the whole height, giving the blur test an edge at
        // pixel 5,1.
        for (int y = 0; y < 40; y++) {
            shot.setPixel(5, y, 0xff4060a0);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The shot is cached in static state before the launch and no media bean is passed,
        // matching the camera's hand-over in memory.
        PictureEditActivity.cacheBitmap(shot);
        PictureEditActivity.launchWithType(host, null, IntentFrom.CAMERA_PREVIEW_EDIT, null);
        return start(shadowOf(host).getNextStartedActivity());
    }

    private static void click(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first shown view of the type, checking a parent
        // before its children.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(View v, float y) {
        // Presses at x=1, moves to the middle and lifts at the right edge, all at height y, with
        // event times of 0, 10 and 20 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, v.getWidth() - 1, y, 0));
        idle();
    }

    private static SeekBar seekBar() {
        // The seek bar inside the most recently shown popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.edit_seek_bar);
    }

    @Test
    public void rotateThenCropFromTheCamera() {
        PictureEditActivity a = fromCamera();
        assertTrue(a.findViewById(R.id.edit_top_bar_save).isEnabled());
        // Rotate item 0 turns the 60x40 shot into 40x60, a quarter turn; crop item 1 then yields a
        // square picture.
        tool(a, 3);
        click(a, R.id.rotate_rv, 0);
        ok(a);
        assertEquals(40, picture(a).getWidth());
        assertEquals(60, picture(a).getHeight());
        tool(a, 2);
        click(a, R.id.crop_rv, 1);
        ok(a);
        assertEquals(picture(a).getWidth(), picture(a).getHeight());
    }

    @Test
    public void blurThenFilterChangeThePicture() throws Exception {
        PictureEditActivity a = fromCamera();
        Bitmap before = picture(a);
        tool(a, 8);
        // Blur item 1 at full strength has to change pixel 5,1 next to the painted column.
        click(a, R.id.blur_bar_rv, 1);
        seekBar().setProgress(100);
        ok(a);
        Bitmap blurred = picture(a);
        assertNotEquals(before.getPixel(5, 1), blurred.getPixel(5, 1));

        tool(a, 4);
        RecyclerView filters = a.findViewById(R.id.rv_filter_content);
        // The filter list fills in the background, so the test waits for more than two items
        // before it clicks the third.
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 2);
        click(a, R.id.rv_filter_content, 2);
        ok(a);
        assertFalse(picture(a).sameAs(blurred));
    }

    @Test
    public void textIsDrawnIn() {
        PictureEditActivity a = fromCamera();
        Bitmap before = picture(a);
        tool(a, 6);
        ok(a);
        // Text may enlarge the picture, so the earlier bitmap is scaled to the new size before the
        // comparison.
        assertTrue(picture(a).getWidth() >= before.getWidth());
        assertFalse(picture(a).sameAs(Bitmap.createScaledBitmap(before, picture(a).getWidth(), picture(a).getHeight(), true)));
    }

    /** Text on a wide, low picture from the gallery: the picture is enlarged by its height, not shrunk. */
    @Test
    public void textOnAPanoramaKeepsItLarge() throws Exception {
        PictureEditActivity a = fromGallery(0, 400, 60);
        assertEquals(400, picture(a).getWidth());
        tool(a, 6);
        ok(a);
        // Half the screen width is the lower bound for the height; on a 480 px wide display, the
        // 60 px high picture has to grow to at least 240.
        int half = a.getResources().getDisplayMetrics().widthPixels / 2;
        Bitmap result = picture(a);
        assertTrue(result.getWidth() + "x" + result.getHeight(), result.getWidth() >= 400 && result.getHeight() >= half);
    }

    @Test
    public void mosaicWithUndoAndRedo() {
        PictureEditActivity a = fromCamera();
        Bitmap before = picture(a);
        tool(a, 7);
        MosaicView mosaic = find(a.getWindow().getDecorView(), MosaicView.class);
        assertNotNull(mosaic);
        // Drags across the middle of the mosaic view, which has to record a change that undo
        // clears and redo brings back.
        drag(mosaic, mosaic.getHeight() / 2f);
        assertTrue(mosaic.hasChanges());
        View undo = a.findViewById(R.id.edit_top_bar_revoke_l);
        View redo = a.findViewById(R.id.edit_top_bar_revoke_r);
        assertTrue(undo.isEnabled());
        undo.performClick();
        idle();
        assertFalse(mosaic.hasChanges());
        assertTrue(redo.isEnabled());
        redo.performClick();
        idle();
        assertTrue(mosaic.hasChanges());
        ok(a);
        assertFalse(picture(a).sameAs(before));
    }

    @Test
    public void theFilterBarsStoreButtonOpensTheStoreWhereAPackUsedComesBackChosenInTheBar() throws Exception {
        // StoreJobsTest's server provides the packs, and the finally block stops it even when an
        // assert fails.
        StoreJobsTest.startServer();
        try {
            PictureEditActivity a = fromGallery(R.id.filter_bar);
            a.findViewById(R.id.store_img).performClick();
            idle();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(2, intent.getIntExtra("EnterTabType", -1));
            // The editor is paused while the store is in front and resumed after the store
            // finishes, as the real activity sequence would do.
            getInstrumentation().callActivityOnPause(a);
            StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
            ViewPager pager = store.findViewById(R.id.view_pager);
            StoreJobsTest.waitFor(() -> pager.getAdapter().getCount() == 3);
            StoreJobsTest.downloadAndUseFirstPack(store, pager, 1);
            assertTrue(store.isFinishing());
            getInstrumentation().callActivityOnResume(a);
            idle();
            // the bar shows the downloaded Vivid pack's first filter, VividPop
            assertEquals("Pop", find(a.getWindow().getDecorView(), FilterBarView.class).getCurrentFilterName());
        } finally {
            StoreJobsTest.stopServer();
        }
    }

    /** The sticker bar's page on show. */
    private static View page(ViewPager pager) {
        // The page on show is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int stickers(ViewPager pager) {
        View page = page(pager);
        // Counts the items of the page on show, or 0 when that page is not a RecyclerView.
        return page instanceof RecyclerView ? ((RecyclerView) page).getAdapter().getItemCount() : 0;
    }

    @Test
    public void stickersOfTheInstalledPackAndOfAPackDownloadedFromTheBarAreDrawnInAndSaved() throws Exception {
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // the local server holds the Eyes pack where the bar downloads it from
        File data = Files.createTempDirectory("editorjobs").toFile();
        String url = StickerConfig.stickerUrls[0];
        // The file's path under the data directory is the part of the first sticker url after
        // FileDownloadHandler.PATH, so the local server can answer that url from it.
        File eyes = new File(data, url.substring(url.indexOf(FileDownloadHandler.PATH) + FileDownloadHandler.PATH.length()));
        eyes.getParentFile().mkdirs();
        Files.copy(new File("target/packs/sticker_eyes.zip").toPath(), eyes.toPath());
        LocalServer server = LocalServer.start(data);
        try {
            waitFor(() -> LocalResManager.getInstance().getStickers().size() == 1); // the bundled pack, installed at the start
            PictureEditActivity a = fromCamera();
            Bitmap before = picture(a);
            tool(a, 0);
            ViewPager pager = a.findViewById(R.id.view_pager);
            // One page for the installed pack plus one page for each download url.
            assertEquals(1 + StickerConfig.stickerUrls.length, pager.getAdapter().getCount());
            assertEquals(3, stickers(pager));
            RecyclerView installed = (RecyclerView) page(pager);
            installed.findViewHolderForAdapterPosition(0).itemView.performClick();
            StickerAdditiveView layer = find(a.getWindow().getDecorView(), StickerAdditiveView.class);
            assertTrue(layer.hasItems());

            // Clicking icon 1 starts the download from the local server; its page later lists two
            // stickers.
            click(a, R.id.icon_list, 1);
            waitFor(() -> stickers(pager) == 2);
            ((RecyclerView) page(pager)).findViewHolderForAdapterPosition(1).itemView.performClick();
            ok(a);
            Bitmap stickered = picture(a);
            int center = stickered.getPixel(stickered.getWidth() / 2, stickered.getHeight() / 2);
            // Pixel 30,20 is the centre of the 60x40 shot, so the centre of the result has to
            // differ from the original centre.
            assertNotEquals(before.getPixel(30, 20), center);

            a.findViewById(R.id.edit_top_bar_save).performClick();
            waitFor(() -> Store.rows.size() == 1);
            Bitmap saved = BitmapFactory.decodeFile(Store.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
            int savedCenter = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
            // JPEG shifts colours slightly, so only the low byte, the blue channel, is compared,
            // with a tolerance under 16.
            assertTrue(Math.abs((savedCenter & 0xff) - (center & 0xff)) < 16);
        } finally {
            server.stop();
        }
    }

    @Test
    public void bodySlimDraggedOnThePictureIsAppliedAndSaved() throws Exception {
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        PictureEditActivity a = fromGallery(0);
        Bitmap before = picture(a);
        tool(a, 5);
        // Body item 1, dragged across the middle of the refine view, has to enable undo and change
        // the picture.
        click(a, R.id.body_bar_rv, 1);
        RefineAdjustView slim = find(a.getWindow().getDecorView(), RefineAdjustView.class);
        drag(slim, slim.getHeight() / 2f);
        assertTrue(a.findViewById(R.id.edit_top_bar_revoke_l).isEnabled());
        ok(a);
        Bitmap slimmed = picture(a);
        assertFalse(slimmed.sameAs(Bitmap.createScaledBitmap(before, slimmed.getWidth(), slimmed.getHeight(), true)));

        a.findViewById(R.id.edit_top_bar_save).performClick();
        waitFor(() -> Store.rows.size() == 1);
        // The decoded saved file has the same width as the slimmed picture on screen.
        assertEquals(slimmed.getWidth(), BitmapFactory.decodeFile(Store.rows.get(0).getAsString(MediaStore.Images.Media.DATA)).getWidth());
    }
}
