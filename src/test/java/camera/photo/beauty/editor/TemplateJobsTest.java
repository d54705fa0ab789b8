/*
 * Robolectric tests run the template editor and the free collage the way a gallery screen starts
 * them, on small PNG photos written into the app's files directory. A local server is started once
 * for the class and stopped after it, and two tests download one extra template archive from its
 * store directory. Each test launches from a bare activity, takes the started intent through
 * started, and waits in waitFor until the collage cells are filled. Taps, drags and list rows are
 * simulated on fixed phone-sized layouts. Results are read back as pixels of the exported collage
 * bitmap, and most flows end in savesAndShares.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.module.AppApplication;
import com.module.collage.activity.CollageActivity;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageView;
import com.module.edit.bean.MediaBean;
import com.module.edit.bean.ResourceHolder;
import com.module.edit.view.StickerAdditiveView;
import com.module.gallery.controller.GalleryActivity;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.activity.StoreActivity;
import com.module.store.view.StoreDownloadButton;
import com.module.template.activity.TemplateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CollageTemplates;
import unnamed.MediaScannerTest.FakeMediaStore;

/**
 * The template editor and the free collage, started as the gallery starts them, on photos the test writes;
 * the local server's store offers one more template (duo) to download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateJobsTest {
    /**
     * Shared by every test in the class: created once in startServer and stopped once in
     * stopServer.
     */
    private static LocalServer server;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty each time
     * and writePhotos puts the red and blue photos in it before the test body runs.
     */
    private ArrayList<MediaBean> photos = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary directory, so the copy below never meets an existing file. Files.copy
        // without REPLACE_EXISTING would throw if one were there.
        File store = Files.createTempDirectory("templatejobs").toFile();
        // The archive is placed under store/templates inside the directory handed to
        // LocalServer.start, under the name chooser_duo.zip.
        File duo = new File(store, "store/templates/chooser_duo.zip");
        duo.getParentFile().mkdirs();
        // The source archive is read from the build's target/packs folder, so the tests need that
        // folder to exist when they run.
        Files.copy(new File("target/packs/template_duo.zip").toPath(), duo.toPath());
        server = LocalServer.start(store);
    }

    @AfterClass
    public static void stopServer() {
        // Runs after all tests, so every test in the class shares the one running server.
        server.stop();
    }

    @Before
    public void writePhotos() throws Exception {
        // Index 0 is red and index 1 is blue. Tests that replace or append photos rely on this
        // order; one test overwrites index 0 and another checks that index 1 reaches the template
        // editor.
        photos.add(photo("red", Color.RED));
        photos.add(photo("blue", Color.BLUE));
    }

    private static MediaBean photo(String name, int color) throws Exception {
        // A one-colour photo: both halves get the same colour.
        return photo(name, color, color);
    }

    /** A 300 x 200 photo, its left half one colour, its right half another. */
    private static MediaBean photo(String name, int left, int right) throws Exception {
        // The file is named after the photo, so writing the same name twice in one test overwrites
        // the earlier PNG.
        File f = new File(AppApplication.getAppContext().getFilesDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        android.graphics.Canvas canvas = new android.graphics.Canvas(b);
        // Clipping to x 150 to 300 limits drawColor to the right half. Pixels 0 to 149 keep the
        // left colour from eraseColor.
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect and the exact colours
            // survive. Pixel checks compare with equality because of this.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaBean bean = new MediaBean();
        // The bean carries both a file URI and the plain path; the helpers below match cells by
        // the path's file name.
        bean.uri = Uri.fromFile(f);
        bean.path = f.getPath();
        return bean;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with a 20 ms sleep each, so a condition gets at least 6 seconds.
        // Each round also idles the main looper, which runs posted callbacks from background work.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition still false after the last round fails
        // the test here instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /** What the gallery's launch started, built and shown. */
    private static <T extends Activity> T started(Activity gallery, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each launch can be
        // taken only once. Two calls for one launch would see different intents or null.
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume; visible then attaches its
        // window so views get measured and laid out.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and position, 50 ms apart, which the view treats as
        // a tap at x, y.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the up event lets any click or selection work the view posts run before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CollageView cell(CollageLayout layout, int i) {
        // A plain cast: the caller must pass an index whose child is a CollageView, or a
        // ClassCastException is thrown.
        return (CollageView) layout.getChildAt(i);
    }

    private static CollageView cellAt(CollageLayout layout, float x) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Children that are not CollageView are skipped. A cell matches when its current
            // rectangle contains x at the content box's vertical middle, and the first match in
            // child order wins.
            if (child instanceof CollageView && ((CollageView) child).getCurrentRect().contains(x, layout.getContentRect().centerY())) {
                return (CollageView) child;
            }
        }
        throw new AssertionError("no cell at " + x);
    }

    private static int color(String path) {
        // Only for the red and blue photos: any path not ending in red.png is taken as blue.
        return path.endsWith("red.png") ? Color.RED : Color.BLUE;
    }

    /** The exported collage's pixel at view x, middle height. */
    private static int pixelAt(CollageLayout layout, float x) {
        return pixel(layout, x, layout.getContentRect().centerY());
    }

    /** The exported collage's pixel at view x, y. */
    private static int pixel(CollageLayout layout, float x, float y) {
        // Exports the whole collage on each call, so checking many pixels re-renders it each time.
        Bitmap out = layout.getCollageBitmap();
        RectF content = layout.getContentRect();
        // Maps view coordinates in the content box to bitmap coordinates by scaling. For example,
        // with content.left 100, content width 800 and a bitmap 1600 wide, x 500 becomes (500 -
        // 100) * 1600 / 800 = 800. The result is truncated to int.
        return out.getPixel((int) ((x - content.left) * out.getWidth() / content.width()),
                (int) ((y - content.top) * out.getHeight() / content.height()));
    }

    private static CollageView cellWith(CollageLayout layout, String photo) {
        // The loop stops one short of the child count, so the last child is never examined.
        // Matching is by the path's file-name ending, such as blue.png.
        for (int i = 0; i < layout.getChildCount() - 1; i++) {
            if (cell(layout, i).getMediaBean().path.endsWith(photo + ".png")) {
                return cell(layout, i);
            }
        }
        throw new AssertionError("no cell holds " + photo);
    }

    /** Taps a row of the list, laid out as wide as a phone. */
    private static void tapRow(RecyclerView list, int position) {
        // Exact specs of 1080 by 200 give the list a size so it creates view holders. Without a
        // layout, findViewHolderForAdapterPosition returns null and the click below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // idleFor advances the looper clock by 500 ms, so delayed tasks a row click schedules also
        // run, not just tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The popup the editor opened, laid out on a phone's screen. */
    private static View popup() {
        // Takes the most recently shown popup window the shadow application recorded. The
        // assertion fails if that popup has already been dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup's content is laid out at 1080 by 1920 so its lists have a size and can be
        // tapped through tapRow.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return content;
    }

    /** Save: a JPEG with EXIF in a media-store row, then the share screen with it. */
    private File savesAndShares(Activity activity) throws Exception {
        // Keeps the dialog shown before saving, so the wait below can tell when the save shows a
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // Dismisses whatever dialog the save opened; the next idle lets the code behind it go on
        // to the share screen.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Saving must also close the editor, not only open the share screen.
        assertTrue(activity.isFinishing());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The newest insert statement is taken as the saved picture's row, so it relies on the
        // save being the last insert made through the content resolver.
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The row's DATA column gives the saved file's path on disk, which the EXIF checks then
        // open.
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(file.length() > 0);
        ExifInterface exif = new ExifInterface(file.getPath());
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertTrue(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0) > 0);
        // The file is returned so callers can decode the saved picture and check its pixels.
        return file;
    }

    /** The installed template pair on the photos, as the gallery launches it, its cells filled. */
    private TemplateActivity templateEditor() throws Exception {
        File pack = new File(AppApplication.getAppContext().getFilesDir(), "pair.zip");
        // REPLACE_EXISTING keeps the copy from throwing when pair.zip is already in the files
        // directory.
        Files.copy(new File("target/packs/template_pair.zip").toPath(), pack.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The pack is installed through LocalResManager before launch, so the editor can find the
        // template by the name passed below.
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, pack.getPath()));
        // A plain activity stands in for the gallery; it only records the intent that launch
        // starts.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateActivity.launch(gallery, photos, "editor.beauty.photo.res.template.pair");
        TemplateActivity activity = started(gallery, TemplateActivity.class);
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        // Waits for more than two children and for the first two cells to report initialized,
        // which the tests need before they read cells 0 and 1.
        waitFor(() -> layout.getChildCount() > 2 && cell(layout, 0).isInitialized() && cell(layout, 1).isInitialized());
        return activity;
    }

    /** The free collage on the photos, as the gallery launches it, its cells filled. */
    private CollageActivity collage() throws Exception {
        // Waits until the collage template groups hold nine entries, so the collage screen does
        // not start before its layout list is ready.
        waitFor(() -> CollageTemplates.collageGroups.size() == 9);
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.launch(gallery, photos);
        CollageActivity activity = started(gallery, CollageActivity.class);
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        // Unlike templateEditor, only the first cell is waited for here.
        waitFor(() -> layout.getChildCount() > 2 && cell(layout, 0).isInitialized());
        return activity;
    }

    @Test
    public void templateAppliesSwapsSavesAndAsksOnBack() throws Exception {
        TemplateActivity activity = templateEditor();
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        // the template's two cells hold the two photos, side by side in the content box
        RectF content = layout.getContentRect();
        // Points 20 px inside each side of the content box, so they fall inside the outer cells
        // even with a border around the photos.
        float left = content.left + 20, right = content.right - 20;
        String leftPath = cellAt(layout, left).getMediaBean().path;
        // The two cells must hold different photos, or the swap below could not be seen.
        assertNotEquals(leftPath, cellAt(layout, right).getMediaBean().path);
        // color maps the path to red or blue, so this holds only for the photos writePhotos
        // writes.
        assertEquals(color(leftPath), pixelAt(layout, left));

        // tap a cell: the menu; swap, then tap the other cell: the photos change places
        tap(layout, left, content.centerY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());
        activity.findViewById(R.id.menu_swap).performClick();
        tap(layout, right, content.centerY());
        assertEquals(leftPath, cellAt(layout, right).getMediaBean().path);
        // Both the cell's photo and the exported pixel are checked, so a swap that only moved the
        // data without redrawing would fail.
        assertEquals(color(leftPath), pixelAt(layout, right));

        // back asks first; no stays on the editor
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_confirm_no).performClick();
        // The dialog must be gone and the editor must still be open. Either one being true fails
        // the assertion.
        assertFalse(ask.isShowing() || activity.isFinishing());

        // Saving after the declined back shows the editor is still usable.
        savesAndShares(activity);
    }

    @Test
    public void collageOffersTheLayoutsOfThePhotoCountChangesBorderAndSaves() throws Exception {
        CollageActivity activity = collage();
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        // A copy, so the comparison below holds whether or not getCurrentRect hands back the same
        // object each time.
        RectF first = new RectF(cell(layout, 0).getCurrentRect());

        // the layouts bar; the second layout moves the cells
        activity.onItemSelected(R.id.collage_choose_bar);
        RecyclerView layouts = (RecyclerView) activity.findViewById(R.id.collage_template_recycler_view);
        // The same fixed phone-width layout tapRow uses, done inline so the item count can be
        // checked before any click.
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 200);
        // the two-photo layouts, then the store's entry
        assertEquals(CollageTemplates.collageGroups.get(2).size() + 1, layouts.getAdapter().getItemCount());
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RectF second = new RectF(cell(layout, 0).getCurrentRect());
        // Only checks that the first cell moved, not where it went.
        assertNotEquals(first, second);

        // a wider border shrinks the cells
        activity.onItemSelected(R.id.collage_border_bar);
        ((SeekBar) activity.findViewById(R.id.border_seek_bar)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        RectF bordered = cell(layout, 0).getCurrentRect();
        // Both sides must shrink, so a border that only changed one dimension fails.
        assertTrue(bordered.width() < second.width() && bordered.height() < second.height());

        savesAndShares(activity);
    }

    @Test
    public void collageSavesItsStickerWhileTheMosaicIsOpen() throws Exception {
        CollageActivity activity = collage();
        activity.onItemSelected(R.id.sticker_choose_bar);
        shadowOf(Looper.getMainLooper()).idle();
        ResourceHolder sticker = new ResourceHolder();
        // The holder is filled by hand: resources and drawable id give the art, with a resId and a
        // resource name alongside.
        sticker.resources = activity.getResources();
        sticker.id = R.drawable.bg_mosaic_style2;
        sticker.resId = 50;
        sticker.name = "editor.beauty.photo.res.sticker.lipsticks";
        // The sticker view is found in the activity's view tree and sent an item click directly,
        // without tapping a list row.
        EditorJobsTest.find(activity.getWindow().getDecorView(), StickerAdditiveView.class).onItemClick(null, 0, sticker);
        // The mosaic bar is opened after the sticker is placed, so the save below runs while that
        // bar is open.
        activity.onItemSelected(R.id.view_mosaic_bar);

        // the saved picture shows the sticker's colour
        Bitmap saved = BitmapFactory.decodeFile(savesAndShares(activity).getPath());
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_mosaic_style2);
        // The drawable's centre pixel is the reference colour the saved picture is searched for.
        int colour = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        int near = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                // Counts pixels whose summed red, green and blue differences are under 90. For
                // example, a reference of 200, 50, 50 and a pixel of 220, 60, 40 differ by 20 + 10
                // + 10 = 40, so it counts.
                if (Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                        + Math.abs(Color.blue(c) - Color.blue(colour)) < 90) {
                    near++;
                }
            }
        }
        // More than 100 close pixels are needed; the message gives the count when the check fails.
        assertTrue("sticker pixels: " + near, near > 100);
    }

    @Test
    public void chooserDownloadsAnotherTemplateAndOnePhotoIsFlippedTurnedAndFiltered() throws Exception {
        // Waits for the store data before the editor is built, so the chooser can list the store's
        // template.
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch of the store
        // Replaces the red photo with one split green on the left and yellow on the right, so a
        // mirror and a turn can be seen by colour.
        photos.set(0, photo("split", Color.GREEN, Color.YELLOW));
        TemplateActivity activity = templateEditor();
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);

        // the chooser: the installed pair, then the store's duo; tap, download, use
        RecyclerView chooser = (RecyclerView) activity.findViewById(R.id.template_recycler_view);
        // Two rows: the installed pair first, then the store's template.
        assertEquals(2, chooser.getAdapter().getItemCount());
        tapRow(chooser, 1);
        // The download button is taken from the dialog the row tap opened.
        StoreDownloadButton download = (StoreDownloadButton) ShadowDialog.getLatestDialog().findViewById(R.id.download_btn);
        download.performClick();
        // The first click starts the download. The test waits until getState returns 2 before the
        // second click, which applies the template.
        waitFor(() -> download.getState() == 2);
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // duo is 600 x 900, its photos one above the other
        RectF content = layout.getContentRect();
        // 600 / 900 is about 0.667, and the content box must match it within 0.01.
        assertEquals(600f / 900f, content.width() / content.height(), 0.01f);
        RectF r = cellWith(layout, "split").getCurrentRect();
        RectF blue = cellWith(layout, "blue").getCurrentRect();
        // The split photo's cell spans the full content width and half its height, each within 2
        // px.
        assertEquals(content.width(), r.width(), 2);
        assertEquals(content.height() / 2, r.height(), 2);
        assertEquals(Color.BLUE, pixel(layout, blue.centerX(), blue.centerY()));
        // Points a fifth of the way in from the cell's left, top and bottom edges, clear of the
        // cell's borders and middle.
        float left = r.left + r.width() / 5, top = r.top + r.height() / 5, bottom = r.bottom - r.height() / 5;
        // Before any edit, the split photo's left side shows green.
        assertEquals(Color.GREEN, pixel(layout, left, r.centerY()));

        // the photo's menu: mirror it, then a quarter turn to the left (its left half, yellow now, goes down)
        tap(layout, r.centerX(), r.centerY());
        activity.findViewById(R.id.menu_rotate).performClick();
        // Row 3 of the rotate list is the mirror; the OK button confirms it. Mirroring brings the
        // yellow half to the left.
        tapRow((RecyclerView) popup().findViewById(R.id.rotate_rv), 3);
        popup().findViewById(R.id.edit_bottom_bar_ok).performClick();
        // The point left of the cell's centre now shows yellow, proving the mirror.
        assertEquals(Color.YELLOW, pixel(layout, left, r.centerY()));
        activity.findViewById(R.id.menu_rotate).performClick();
        // Row 0 applies the quarter turn to the left. The OK button confirms it.
        tapRow((RecyclerView) popup().findViewById(R.id.rotate_rv), 0);
        popup().findViewById(R.id.edit_bottom_bar_ok).performClick();
        // After mirror and turn, green is at the top and yellow at the bottom. r was read before
        // the edits, so this assumes the cell's rectangle did not change.
        assertEquals(Color.GREEN, pixel(layout, r.centerX(), top));
        assertEquals(Color.YELLOW, pixel(layout, r.centerX(), bottom));

        // its own filter changes this photo only
        activity.findViewById(R.id.menu_filter).performClick();
        RecyclerView filters = (RecyclerView) popup().findViewById(R.id.rv_filter_content);
        // The filter list fills asynchronously, so the test waits for an adapter with more than
        // two rows before tapping row 2.
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 2);
        tapRow(filters, 2);
        popup().findViewById(R.id.edit_bottom_bar_ok).performClick();
        // Only checks that the top of the edited photo is no longer pure green.
        assertNotEquals(Color.GREEN, pixel(layout, r.centerX(), top));
        // The blue photo keeps its colour, so the filter touched only the selected cell.
        assertEquals(Color.BLUE, pixel(layout, blue.centerX(), blue.centerY()));
    }

    @Test
    public void aTemplateFromTheCollagesStoreTakesNoMoreOfItsPhotosThanItHolds() throws Exception {
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch of the store
        // A third photo, so the collage starts with three while the store's template takes two.
        photos.add(photo("green", Color.GREEN));
        CollageActivity activity = collage();
        // the layouts bar's store entry; the store's duo (2 photos) downloaded and applied
        activity.onItemSelected(R.id.collage_choose_bar);
        RecyclerView layouts = (RecyclerView) activity.findViewById(R.id.collage_template_recycler_view);
        // The store entry is always the last row of the layouts list.
        tapRow(layouts, layouts.getAdapter().getItemCount() - 1);
        StoreActivity store = started(activity, StoreActivity.class);
        // The helper downloads and applies the store's first pack from the store screen.
        StoreJobsTest.downloadAndUseFirstPack(store, store.findViewById(R.id.view_pager), 0);
        // "This template needs 2 photos. Choose the photos again?": the gallery holds the first two, Done
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        GalleryActivity gallery = started(store, GalleryActivity.class);
        View done = gallery.findViewById(R.id.gallery_done);
        // Done must already be enabled, so the gallery starts with the first two photos picked.
        assertTrue(done.isEnabled());
        done.performClick();
        // The template editor receives the picked photos in its intent extra media_bean.
        ArrayList<MediaBean> picked = started(gallery, TemplateActivity.class).getIntent().getParcelableArrayListExtra("media_bean");
        assertEquals(2, picked.size());
        // The second picked photo is the collage's second photo, so the first two photos are kept
        // in order.
        assertEquals(photos.get(1).path, picked.get(1).path);
    }

    @Test
    public void collageRatioBackgroundEdgeDragAndAPhotoAddedFromTheGallery() throws Exception {
        CollageActivity activity = collage();
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        RecyclerView tools = (RecyclerView) activity.findViewById(R.id.edit_bar_rv);

        // the layouts bar's ratio button: the square collage turns 4:3
        assertEquals(1f, layout.getContentRect().width() / layout.getContentRect().height(), 0.01f);
        activity.findViewById(R.id.ratio).performClick();
        RectF content = layout.getContentRect();
        // After the ratio button, width over height is 4 / 3, about 1.333, within 0.01.
        assertEquals(4f / 3f, content.width() / content.height(), 0.01f);

        // a background colour shows around the photos
        tapRow(tools, 2);
        activity.findViewById(R.id.bg_color).performClick();
        tapRow((RecyclerView) activity.findViewById(R.id.bg_bar_rv), 3);
        // The expected colour is entry 3 of the app's colour array, matching row 3 of the
        // background list.
        int colour = activity.getResources().getIntArray(R.array.text_color_array)[3];
        // The pixel 1 px inside the content box's top-left corner lies outside every photo, so it
        // shows the background.
        assertEquals(colour, pixel(layout, content.left + 1, content.top + 1));

        // at the widest border: the left photo selected, the handle of its edge with the right one dragged
        tapRow(tools, 1);
        ((SeekBar) activity.findViewById(R.id.border_seek_bar)).setProgress(100);
        // The content box is read again after the border change, before cell positions are taken.
        content = layout.getContentRect();
        CollageView leftCell = cellAt(layout, content.left + 20), rightCell = cellAt(layout, content.right - 20);
        // Copies keep the rectangles from before the drag, to be compared with the live ones
        // afterwards.
        RectF leftRect = new RectF(leftCell.getCurrentRect()), rightRect = new RectF(rightCell.getCurrentRect());
        tap(layout, content.left + 20, content.centerY());
        // Starts on the shared edge at the content's centre and moves 50 px right in five steps of
        // 10 px. The left cell grows by 50 and the right cell shrinks by 50, each within 1 px.
        drag(layout, content.centerX(), content.centerY(), content.centerX() + 50);
        assertEquals(leftRect.width() + 50, leftCell.getCurrentRect().width(), 1);
        assertEquals(rightRect.width() - 50, rightCell.getCurrentRect().width(), 1);
        // on past the frame: it stops while the right photo still shows inside the border
        drag(layout, content.centerX() + 50, content.centerY(), content.right + 50);
        RectF narrowest = rightCell.getCurrentRect();
        // The right cell's right side must stay where it was, so only its left edge moved.
        assertEquals(rightRect.right, narrowest.right, 1);
        // The right cell's centre still shows its own photo, so it stays visible at its narrowest.
        assertEquals(color(rightCell.getMediaBean().path), pixel(layout, narrowest.centerX(), narrowest.centerY()));

        // add: the gallery's pick (a photo of the media store) comes back as a third photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File green = new File(photo("green", Color.GREEN).path);
        // The green file is registered in the fake media store as a PNG, so the gallery lists it.
        FakeMediaStore.install().add(green.getPath(), "image/png", 100);
        tapRow(tools, 8);
        // Row 8 of the tool bar starts the gallery for a result; the shadow keeps that intent and
        // its request code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        List<RecyclerView> grids = new ArrayList<>();
        // The list is cleared on each poll, so only the current pass's lists are kept. The first
        // shown list must have items before it is tapped.
        waitFor(() -> {
            grids.clear();
            grids.addAll(shownLists(gallery.getWindow().getDecorView()));
            return !grids.isEmpty() && grids.get(0).getAdapter().getItemCount() > 0;
        });
        // Tapping the first item in the grid picks the green photo, and the gallery then finishes.
        tapRow(grids.get(0), 0);
        assertTrue(gallery.isFinishing());
        // Hands the gallery's result code and intent back to the collage, as the platform would
        // after the gallery closes.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Four children and a third cell that is initialized show that the picked photo was added.
        waitFor(() -> layout.getChildCount() == 4 && cell(layout, 2).isInitialized());
        RectF third = cellWith(layout, "green").getCurrentRect();
        assertEquals(Color.GREEN, pixel(layout, third.centerX(), third.centerY()));
    }

    /** A finger down at x, y, moved in steps of 10 px to toX, lifted. */
    private static void drag(View view, float x, float y, float toX) {
        // Every event shares now as its down time, while t moves the event time forward 20 ms per
        // step.
        long now = SystemClock.uptimeMillis(), t = now;
        view.dispatchTouchEvent(MotionEvent.obtain(now, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves run from x + 10 up to toX, as long as they do not pass it. For example, x 500 and
        // toX 550 send moves at 510, 520, 530, 540 and 550. If the distance is not a multiple of
        // 10, the up event makes the last jump to toX.
        for (float at = x + 10; at <= toX; at += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, t += 20, MotionEvent.ACTION_MOVE, at, y, 0));
        }
        // No looper idle follows, so any work the drag posts runs only when the test next idles.
        view.dispatchTouchEvent(MotionEvent.obtain(now, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static List<RecyclerView> shownLists(View view) {
        List<RecyclerView> lists = new ArrayList<>();
        // A shown RecyclerView with an adapter is kept, and its children are not searched.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists.addAll(shownLists(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Lists come back in depth-first child order, so the first entry is the first shown list
        // in the tree.
        return lists;
    }
}
