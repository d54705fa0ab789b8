package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.graphics.Bitmap;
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
import android.widget.SeekBar;

import com.module.AppApplication;
import com.module.collage.activity.CollageActivity;
import com.module.collage.view.CollageLayout;
import com.module.collage.view.CollageView;
import com.module.edit.bean.MediaBean;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;
import com.module.template.activity.TemplateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CollageTemplates;

/** The template editor and the free collage, started as the gallery starts them, on photos the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateJobsTest {
    private ArrayList<MediaBean> photos = new ArrayList<>();

    @Before
    public void writePhotos() throws Exception {
        photos.add(photo("red", Color.RED));
        photos.add(photo("blue", Color.BLUE));
    }

    private static MediaBean photo(String name, int color) throws Exception {
        File f = new File(AppApplication.getAppContext().getFilesDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(f);
        bean.path = f.getPath();
        return bean;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What the gallery's launch started, built and shown. */
    private static <T extends Activity> T started(Activity gallery, Class<T> type) {
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CollageView cell(CollageLayout layout, int i) {
        return (CollageView) layout.getChildAt(i);
    }

    private static CollageView cellAt(CollageLayout layout, float x) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof CollageView && ((CollageView) child).getCurrentRect().contains(x, layout.getContentRect().centerY())) {
                return (CollageView) child;
            }
        }
        throw new AssertionError("no cell at " + x);
    }

    private static int color(String path) {
        return path.endsWith("red.png") ? Color.RED : Color.BLUE;
    }

    /** The exported collage's pixel at view x, middle height. */
    private static int pixelAt(CollageLayout layout, float x) {
        Bitmap out = layout.getCollageBitmap();
        RectF content = layout.getContentRect();
        return out.getPixel((int) ((x - content.left) * out.getWidth() / content.width()), out.getHeight() / 2);
    }

    /** Save: a JPEG with EXIF in a media-store row, then the share screen with it. */
    private void savesAndShares(Activity activity) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(file.length() > 0);
        ExifInterface exif = new ExifInterface(file.getPath());
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertTrue(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0) > 0);
    }

    @Test
    public void templateAppliesSwapsSavesAndAsksOnBack() throws Exception {
        File pack = new File(AppApplication.getAppContext().getFilesDir(), "pair.zip");
        Files.copy(new File("target/packs/template_pair.zip").toPath(), pack.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, pack.getPath()));
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateActivity.launch(gallery, photos, "editor.beauty.photo.res.template.pair");
        TemplateActivity activity = started(gallery, TemplateActivity.class);
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        waitFor(() -> layout.getChildCount() > 2 && cell(layout, 0).isInitialized() && cell(layout, 1).isInitialized());
        // the template's two cells hold the two photos, side by side in the content box
        RectF content = layout.getContentRect();
        float left = content.left + 20, right = content.right - 20;
        String leftPath = cellAt(layout, left).getMediaBean().path;
        assertNotEquals(leftPath, cellAt(layout, right).getMediaBean().path);
        assertEquals(color(leftPath), pixelAt(layout, left));

        // tap a cell: the menu; swap, then tap the other cell: the photos change places
        tap(layout, left, content.centerY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());
        activity.findViewById(R.id.menu_swap).performClick();
        tap(layout, right, content.centerY());
        assertEquals(leftPath, cellAt(layout, right).getMediaBean().path);
        assertEquals(color(leftPath), pixelAt(layout, right));

        // back asks first; no stays on the editor
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_confirm_no).performClick();
        assertFalse(ask.isShowing() || activity.isFinishing());

        savesAndShares(activity);
    }

    @Test
    public void collageOffersTheLayoutsOfThePhotoCountChangesBorderAndSaves() throws Exception {
        waitFor(() -> CollageTemplates.collageGroups.size() == 9);
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.launch(gallery, photos);
        CollageActivity activity = started(gallery, CollageActivity.class);
        CollageLayout layout = (CollageLayout) activity.findViewById(R.id.collage_view);
        waitFor(() -> layout.getChildCount() > 2 && cell(layout, 0).isInitialized());
        RectF first = new RectF(cell(layout, 0).getCurrentRect());

        // the layouts bar; the second layout moves the cells
        activity.onItemSelected(R.id.collage_choose_bar);
        RecyclerView layouts = (RecyclerView) activity.findViewById(R.id.collage_template_recycler_view);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 200);
        // the two-photo layouts, then the store's entry
        assertEquals(CollageTemplates.collageGroups.get(2).size() + 1, layouts.getAdapter().getItemCount());
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RectF second = new RectF(cell(layout, 0).getCurrentRect());
        assertNotEquals(first, second);

        // a wider border shrinks the cells
        activity.onItemSelected(R.id.collage_border_bar);
        ((SeekBar) activity.findViewById(R.id.border_seek_bar)).setProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        RectF bordered = cell(layout, 0).getCurrentRect();
        assertTrue(bordered.width() < second.width() && bordered.height() < second.height());

        savesAndShares(activity);
    }
}
