/*
 * Drives the gallery screen under Robolectric against a fake media store that holds three JPEG
 * rows in an app-private DCIM/Camera folder, and checks which activity each pick flow starts next
 * and with which extras. Each test starts the gallery from a bare home activity with one of
 * GalleryActivity's static starters, then builds the started intent as a real activity through
 * startNext. Taps go through tapPhoto, which finds the visible grid by searching the album
 * container before the current pager tab. Because the photo lists fill from worker threads, every
 * wait polls the main looper through waitFor. The rows' third values rise from a to c, and the
 * tests expect grids and lists ordered c, b, a.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.AppApplication;
import com.module.collage.activity.CollageActivity;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageView;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.gallery.controller.GalleryActivity;
import com.module.store.LocalResManager;
import com.module.template.activity.TemplateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GalleryPagerAdapter;
import unnamed.MediaScanner;
import unnamed.MediaScannerTest.FakeMediaStore;

/** Gallery picks for the editor, the collage and the template (from the photos or an album), a template photo's
 * replacement, and the photo preview, on photos in the media store. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    private Application app;
    private Activity home;
    /**
     * Path of the Camera folder inside the app's external files dir; every expected photo path in
     * the tests is built from it.
     */
    private String camera;
    /**
     * A fresh fake store is installed before each test; a test may add further rows to it, as the
     * albums test does with a Download photo.
     */
    private FakeMediaStore store;

    @Before
    public void fillStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the gallery finds both storage permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Installed before any row is added and before any activity queries it.
        store = FakeMediaStore.install();
        camera = new File(app.getExternalFilesDir(null), "DCIM/Camera").getPath();
        // Position 0 of a grid is therefore c.jpg, position 1 b.jpg and position 2 a.jpg.
        store.add(camera + "/a.jpg", "image/jpeg", 100);
        store.add(camera + "/b.jpg", "image/jpeg", 200);
        store.add(camera + "/c.jpg", "image/jpeg", 300);
        // A bare Activity plays home: the starters only need an activity to start from, and each
        // start is read back from the application shadow.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper until the worker threads' results have come in. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each idling 20 ms of main-looper time and then sleeping 10 ms of real
        // time, so about 3 s at most. The sleep lets worker threads post their results, and the
        // idle runs what they posted.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Asserts once more, so a timeout fails here and not later at a null.
        assertTrue(done.call());
    }

    /** Starts the activity of the intent that the app started last. */
    private <T extends Activity> T startNext(Class<T> cls) {
        // Consumes one recorded start from the application shadow, so each call reads a different
        // intent; an unread earlier start would fail the class check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the item at position of the grid shown: an album's photos over the tabs, else the tab shown. */
    private static void tapPhoto(Activity gallery, int position) throws Exception {
        // Waits for both the grid and the holder at that position, because the list fills from a
        // worker thread and only laid-out positions have view holders.
        waitFor(() -> shownGrid(gallery) != null && shownGrid(gallery).findViewHolderForAdapterPosition(position) != null);
        shownGrid(gallery).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles so that whatever the click posted, such as a new start or a finish, is recorded
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The album container is searched first, so an open album's grid wins over the tab behind it;
     * the result is null until some grid has an adapter.
     */
    private static RecyclerView shownGrid(Activity gallery) {
        List<RecyclerView> grids = new ArrayList<>();
        collectGrids(gallery.findViewById(R.id.gallery_album_container), grids);
        ViewPager tabs = gallery.findViewById(R.id.gallery_vp);
        // The current tab's fragment is reached through the pager adapter; its view is null before
        // it is created, and collectGrids matches nothing on null.
        collectGrids(((GalleryPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView(), grids);
        return grids.isEmpty() ? null : grids.get(0);
    }

    private static void collectGrids(View view, List<RecyclerView> grids) {
        // A RecyclerView with an adapter is taken without searching inside it; one without an
        // adapter is walked like any other ViewGroup.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            grids.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectGrids(((ViewGroup) view).getChildAt(i), grids);
            }
        }
    }

    /** Installs the two-photo template pack; returns its key. */
    private static String installDuo() throws Exception {
        // Copies the built pack into the files dir, overwriting a copy left by an earlier test,
        // because addResource takes a file path.
        File pack = new File(AppApplication.getAppContext().getFilesDir(), "template_duo");
        Files.copy(new File("target/packs/template_duo.zip").toPath(), pack.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The test fails at once if the resource manager refuses the pack.
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, pack.getPath()));
        // The key is fixed, and StoreJobsTest expects the same one for this pack.
        return "editor.beauty.photo.res.template.duo";
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedPhotoOpensTheEditorWithTheRequestedBar() throws Exception {
        // Edit mode: one tap picks, so the multi-select bar stays hidden.
        GalleryActivity.startForEdit(home, R.id.filter_bar);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_select_bar).getVisibility());

        // Position 1 is b.jpg.
        tapPhoto(gallery, 1);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(camera + "/b.jpg", ((MediaBean) edit.getParcelableExtra("media_bean")).path);
        // The requested bar id passes through the gallery unchanged as the edit_func extra.
        assertEquals(R.id.filter_bar, edit.getIntExtra("edit_func", 0));
    }

    @Test
    public void aTemplateTakesItsPhotoCountThenOpensTheTemplateEditor() throws Exception {
        String key = installDuo();
        GalleryActivity.startForTemplateDefault(home, key, null);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        View done = gallery.findViewById(R.id.gallery_done);

        tapPhoto(gallery, 0);
        // One pick out of the template's two leaves done disabled.
        assertFalse(done.isEnabled());
        tapPhoto(gallery, 2);
        tapPhoto(gallery, 1); // a third is refused: the template holds two
        // Only the picks from positions 0 and 2, c and a, are kept.
        assertEquals(2, gallery.getSelectedMedia().size());
        assertTrue(((TextView) gallery.findViewById(R.id.gallery_select_count)).getText().toString().contains("2"));
        done.performClick();

        Intent template = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());
        // Checks only that the key appears somewhere in the intent's URI form, not which extra
        // holds it.
        assertTrue(template.toUri(0).contains(key));
    }

    @Test
    public void collagePicksGoToTheFreeCollage() throws Exception {
        GalleryActivity.startForCollage(home, null);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        tapPhoto(gallery, 0);
        tapPhoto(gallery, 1);
        gallery.findViewById(R.id.gallery_done).performClick();

        CollageActivity collage = startNext(CollageActivity.class);
        assertFalse(collage.isFinishing());
        ArrayList<MediaBean> picks = collage.getIntent().getParcelableArrayListExtra("media_bean");
        // Picks keep tap order, not grid order: c from position 0, then b from position 1.
        assertEquals(camera + "/c.jpg", picks.get(0).path);
        assertEquals(camera + "/b.jpg", picks.get(1).path);
    }

    @Test
    public void collagePicksSurviveTheGallerysRecreation() throws Exception {
        GalleryActivity.startForCollage(home, null);
        // Built through a controller rather than startNext, so the same activity can be recreated
        // later.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        tapPhoto(controller.get(), 0);
        tapPhoto(controller.get(), 1);
        // recreate() destroys the activity and builds it again from saved instance state, so the
        // picks shown afterwards have come through that state.
        controller.recreate();
        GalleryActivity gallery = controller.get();
        // The count text is compared whole, so both its format and the 2 kept picks are fixed
        // here.
        assertEquals("2/9 selected", ((TextView) gallery.findViewById(R.id.gallery_select_count)).getText().toString());
        gallery.findViewById(R.id.gallery_done).performClick();

        // Tap order also survives the recreation: c, then b.
        ArrayList<MediaBean> picks = startNext(CollageActivity.class).getIntent().getParcelableArrayListExtra("media_bean");
        assertEquals(camera + "/c.jpg", picks.get(0).path);
        assertEquals(camera + "/b.jpg", picks.get(1).path);
    }

    @Test
    public void previewPagesDeletesSharesAndEdits() throws Exception {
        // queryMedia lists the Camera folder newest first, so index 0 is c.jpg.
        MediaBean newest = MediaScanner.queryMedia(app, camera).get(0);
        PicturePreviewActivity.start(home, newest, false);
        PicturePreviewActivity preview = startNext(PicturePreviewActivity.class);
        TextView title = preview.findViewById(R.id.photo_preview_title);
        // The title shows the 1-based page over the total once the pages have loaded.
        waitFor(() -> "1/3".contentEquals(title.getText()));

        // the last page deleted: the one before it shows
        ViewPager pages = preview.findViewById(R.id.photo_preview_vp);
        // Page 2 of the newest-first list is a.jpg.
        pages.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
        deleteShown(preview);
        // Deleting the last page leaves two pages and moves to index 1, the new last one.
        assertEquals("2/2", title.getText().toString());
        assertEquals(1, pages.getCurrentItem());
        // Both the file on disk and its store row are gone.
        assertFalse(new File(camera + "/a.jpg").exists());
        assertEquals(2, MediaScanner.queryMedia(app, camera).size());

        preview.findViewById(R.id.photo_preview_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the uri of the shown page, b.jpg, which is index 1 of the remaining
        // rows c and b.
        assertEquals(MediaScanner.queryMedia(app, camera).get(1).uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.photo_preview_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(camera + "/b.jpg", ((MediaBean) edit.getParcelableExtra("media_bean")).path);

        // the first page deleted: the next one shows first
        pages.setCurrentItem(0);
        // Deleting page 0, c.jpg, keeps index 0, which now shows b.jpg, the only page left.
        deleteShown(preview);
        assertEquals("1/1", title.getText().toString());
        assertFalse(new File(newest.path).exists());
    }

    /** Delete, Yes. */
    private static void deleteShown(Activity preview) {
        preview.findViewById(R.id.photo_preview_delete).performClick();
        // Confirms through the dialog shown most recently, by clicking its Yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        // Idles so the posted delete and page refresh have run before the caller reads the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlbumsTabListsTheFoldersAndAnAlbumsPhotoGoesToTheEditor() throws Exception {
        // A fourth row in a second folder with the largest third value, so the Download album
        // lists first.
        store.add(new File(app.getExternalFilesDir(null), "Download").getPath() + "/d.jpg", "image/jpeg", 400);
        GalleryActivity.startForEdit(home, 0);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        TabLayout tabs = gallery.findViewById(R.id.gallery_tabs);
        // Tab 1 is Albums; the next line clicks the second child of the TabLayout's first child,
        // the view of that tab, to switch to it.
        assertEquals("Albums", tabs.getTabAt(1).getText().toString());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();

        // two folders, newest first, each with its name and photo count
        waitFor(() -> shownGrid(gallery) != null && shownGrid(gallery).getAdapter().getItemCount() == 2
                && shownGrid(gallery).findViewHolderForAdapterPosition(1) != null);
        // Kept so that the album list can later be told apart from the album's photo grid.
        RecyclerView albums = shownGrid(gallery);
        View download = albums.findViewHolderForAdapterPosition(0).itemView;
        View cameraAlbum = albums.findViewHolderForAdapterPosition(1).itemView;
        // The name and count views are joined with a space here; the count view holds the
        // bracketed number.
        assertEquals("Download (1)", text(download, R.id.item_gallery_albums_name) + " " + text(download, R.id.item_gallery_albums_count));
        assertEquals("Camera (3)", text(cameraAlbum, R.id.item_gallery_albums_name) + " " + text(cameraAlbum, R.id.item_gallery_albums_count));

        // the Camera album shows its three photos over the tabs; its newest goes to the editor
        cameraAlbum.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening an album puts its name in the gallery title.
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        // The album's grid goes in the album container, which shownGrid searches first, so the
        // grid found stops being the album list once the album's grid is there.
        waitFor(() -> shownGrid(gallery) != albums && shownGrid(gallery).getAdapter().getItemCount() == 3);
        tapPhoto(gallery, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        // Position 0 of the album is its newest photo, c.jpg.
        assertEquals(camera + "/c.jpg", ((MediaBean) edit.getParcelableExtra("media_bean")).path);
    }

    /**
     * Native graphics mode gives real pixels, both in the decoded photo files and in the exported
     * collage.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replacingATemplatePhotoTakesOnePickFromTheGallery() throws Exception {
        // pictures in the store's rows' files (c red, b green, a blue), read at their uris as the media store serves them
        List<MediaBean> photos = MediaScanner.scanPhotos(app, null);
        // scanPhotos returns c, b, a here, so the colours fall as the comment above says.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            // Writes real picture bytes into each row's file so that the template has something to
            // decode.
            try (FileOutputStream out = new FileOutputStream(photos.get(i).path)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The template starts with c and b, so the first cell is red; a, the blue one, is left for
        // the replacement.
        TemplateActivity.launch(home, new ArrayList<>(photos.subList(0, 2)), installDuo());
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        CollageLayout layout = template.findViewById(R.id.collage_view);
        // Waits for more than two children in the layout and for both photo cells to be
        // initialised before reading them.
        waitFor(() -> layout.getChildCount() > 2 && ((CollageView) layout.getChildAt(0)).isInitialized()
                && ((CollageView) layout.getChildAt(1)).isInitialized());
        CollageView first = (CollageView) layout.getChildAt(0);
        String other = ((CollageView) layout.getChildAt(1)).getMediaBean().path;
        // A copy of the first cell's rectangle in view coordinates, so the point sampled later
        // stays the same.
        RectF cell = new RectF(first.getCurrentRect());
        // Not blue yet, because the cell shows c, which is red.
        assertNotEquals(Color.BLUE, pixelAt(layout, cell));

        // tap the cell, Replace: the gallery picks one photo and hands it back
        long now = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre, 50 ms apart, form a tap that selects the cell.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        template.findViewById(R.id.menu_change).performClick();
        // The replace action starts the gallery for a result; its request is read back from the
        // template's shadow.
        ShadowActivity.IntentForResult pick = shadowOf(template).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        // Position 2 is a.jpg, the blue one; in this mode a single tap finishes the gallery with
        // that pick.
        tapPhoto(gallery, 2);
        assertTrue(gallery.isFinishing());
        // Hands the gallery's result code and intent to the template by hand, because the two
        // activities were each built on their own.
        shadowOf(template).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // Waits until the first cell holds a.jpg, since the replacement is applied asynchronously.
        waitFor(() -> (camera + "/a.jpg").equals(first.getMediaBean().path));
        assertEquals(Color.BLUE, pixelAt(layout, cell));
        // The second cell keeps its photo.
        assertEquals(other, ((CollageView) layout.getChildAt(1)).getMediaBean().path);
    }

    /** The exported template's pixel at the middle of a cell (view coordinates). */
    private static int pixelAt(CollageLayout layout, RectF cell) {
        Bitmap out = layout.getCollageBitmap();
        RectF content = layout.getContentRect();
        // Maps the view point into the bitmap by scaling its offset from the content rectangle to
        // the bitmap size. For example, with content 600 px wide starting at 0 and a 1200 px
        // bitmap, x 150 becomes 300.
        return out.getPixel((int) ((cell.centerX() - content.left) * out.getWidth() / content.width()),
                (int) ((cell.centerY() - content.top) * out.getHeight() / content.height()));
    }
}
