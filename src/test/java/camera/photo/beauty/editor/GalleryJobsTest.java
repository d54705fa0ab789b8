package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.module.AppApplication;
import com.module.collage.activity.CollageActivity;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.gallery.controller.GalleryActivity;
import com.module.store.LocalResManager;
import com.module.template.activity.TemplateActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;

import unnamed.MediaScanner;
import unnamed.MediaScannerTest.FakeMediaStore;

/** Gallery picks for the editor, the collage and the template, and the photo preview, on photos in the media store. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    private Application app;
    private Activity home;
    private String camera;

    @Before
    public void fillStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeMediaStore store = FakeMediaStore.install();
        camera = new File(app.getExternalFilesDir(null), "DCIM/Camera").getPath();
        store.add(camera + "/a.jpg", "image/jpeg", 100);
        store.add(camera + "/b.jpg", "image/jpeg", 200);
        store.add(camera + "/c.jpg", "image/jpeg", 300);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper until the worker threads' results have come in. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Starts the activity of the intent that the app started last. */
    private <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the photo at position of the grid shown (the photos tab, or an album's photos over it). */
    private static void tapPhoto(Activity gallery, int position) throws Exception {
        final List<RecyclerView> grids = new ArrayList<>();
        waitFor(() -> {
            grids.clear();
            collectGrids(gallery.getWindow().getDecorView(), grids);
            return !grids.isEmpty() && grids.get(0).findViewHolderForAdapterPosition(position) != null;
        });
        grids.get(0).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectGrids(View view, List<RecyclerView> grids) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && view.getParent() != null) {
            grids.add((RecyclerView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectGrids(((android.view.ViewGroup) view).getChildAt(i), grids);
            }
        }
    }

    @Test
    public void aTappedPhotoOpensTheEditorWithTheRequestedBar() throws Exception {
        GalleryActivity.startForEdit(home, R.id.filter_bar);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_select_bar).getVisibility());

        tapPhoto(gallery, 1);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(camera + "/b.jpg", ((MediaBean) edit.getParcelableExtra("media_bean")).path);
        assertEquals(R.id.filter_bar, edit.getIntExtra("edit_func", 0));
    }

    @Test
    public void aTemplateTakesItsPhotoCountThenOpensTheTemplateEditor() throws Exception {
        File pack = new File(AppApplication.getAppContext().getFilesDir(), "template_duo");
        Files.copy(new File("target/packs/template_duo.zip").toPath(), pack.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, pack.getPath()));
        String key = "editor.beauty.photo.res.template.duo";
        GalleryActivity.startForTemplateDefault(home, key, null);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        View done = gallery.findViewById(R.id.gallery_done);

        tapPhoto(gallery, 0);
        assertFalse(done.isEnabled());
        tapPhoto(gallery, 2);
        tapPhoto(gallery, 1); // a third is refused: the template holds two
        assertEquals(2, gallery.getSelectedMedia().size());
        assertTrue(((TextView) gallery.findViewById(R.id.gallery_select_count)).getText().toString().contains("2"));
        done.performClick();

        Intent template = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());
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
        assertEquals(camera + "/c.jpg", picks.get(0).path);
        assertEquals(camera + "/b.jpg", picks.get(1).path);
    }

    @Test
    public void previewPagesDeletesSharesAndEdits() throws Exception {
        MediaBean newest = MediaScanner.queryMedia(app, camera).get(0);
        PicturePreviewActivity.start(home, newest, false);
        PicturePreviewActivity preview = startNext(PicturePreviewActivity.class);
        TextView title = preview.findViewById(R.id.photo_preview_title);
        waitFor(() -> "1/3".contentEquals(title.getText()));

        preview.findViewById(R.id.photo_preview_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", title.getText().toString());
        assertFalse(new File(newest.path).exists());
        assertEquals(2, MediaScanner.queryMedia(app, camera).size());

        preview.findViewById(R.id.photo_preview_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MediaScanner.queryMedia(app, camera).get(0).uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.photo_preview_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(camera + "/b.jpg", ((MediaBean) edit.getParcelableExtra("media_bean")).path);
    }
}
