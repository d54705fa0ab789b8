/*
 * Robolectric tests that drive CameraPreviewActivity through shadow cameras and check what each
 * camera job leaves behind: a saved file, a started intent, `CameraConfig` state or camera
 * parameters. `setUp` grants permissions and registers two shadow cameras whose capture returns a
 * red JPEG. `start` builds the activity and fires `surfaceCreated` by hand, because Robolectric
 * creates no surface, then waits for a preview. Camera work runs off the main thread, so `waitFor`
 * alternates idling the main looper with short sleeps. Static state such as `CameraConfig` and
 * `JpegCamera.jpeg` is shared with the app, and a test that queries media installs a
 * `FakeMediaStore` before the activity starts.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import com.library.gpuimage.GPUImage;
import com.library.utils.StorageUtils;
import com.module.AppApplication;
import com.module.camera.controller.CameraController;
import com.module.camera.controller.CameraControllerTest;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.camera.view.CameraView;
import com.module.camera.view.ControlPanelView;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.setting.DefaultCameraActivity;
import com.module.setting.DefaultSetCameraActivity;
import com.module.setting.SettingActivity;
import com.module.share.controller.ShareActivity;

import unnamed.CameraConfig;
import unnamed.FilterItem;
import unnamed.MediaScannerTest.FakeMediaStore;
import unnamed.TemplateChangedEvent;

/** The camera's jobs from CameraPreviewActivity as the launcher's camera tile or another app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppApplication.class, shadows = CameraControllerTest.JpegCamera.class)
public class CameraJobsTest {
    /**
     * The application of the current test, reassigned in every `setUp`.
     */
    private Application app;

    /** A back and a front camera whose capture delivers a 400x300 JPEG. */
    static void addCameras() {
        // Id 0 is the back camera at orientation 90 and id 1 is the front camera at 270; the
        // tap-focus test relies on the 90 degree turn of camera 0 when it maps view points to
        // sensor areas.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // JPEG at quality 90 is lossy, so the red channel is not guaranteed to stay 255; that is
        // why the share check asks only for red above 200.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The JPEG is stored in a static field that the camera shadow reads, so it outlives one
        // test; `setUp` writes it again each time, and the album test reuses the same bytes as
        // file content.
        CameraControllerTest.JpegCamera.jpeg = out.toByteArray();
    }

    /**
     * Runs before every test, so both runtime permissions are granted on the shadow application
     * before any activity is built.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCameras();
    }

    /**
     * `setClass` overwrites any component on the intent, so callers pass only an action and
     * extras; `setup()` takes the activity through create, start and resume.
     */
    private Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(CameraPreviewActivity.class,
                intent.setClass(app, CameraPreviewActivity.class)).setup().get();
        // the device creates the preview surface
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Only the surface view that is visible is in use, so if `surface_view` is not `VISIBLE`
        // the GL surface is taken instead.
        if (surface.getVisibility() != View.VISIBLE) {
            surface = activity.findViewById(R.id.gl_surface_view);
        }
        // The fake holder only records the callbacks registered on it, so each one is told by hand
        // that the surface now exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // a GLSurfaceView's own callback needs the GL renderer that this host lacks
            if (callback != surface) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        // The camera opens asynchronously, so `start` returns only once a camera is previewing;
        // after roughly six seconds it fails instead.
        waitFor(() -> previewing(activity) != null);
        return activity;
    }

    /** The camera that shows the preview, or null. */
    private static Camera previewing(Activity activity) {
        // Returns null when there is no controller, no camera, or a camera that is not previewing;
        // tests compare the returned object with an earlier one to see that the camera was
        // reopened.
        CameraController controller = ((CameraView) activity.findViewById(R.id.camera_view)).getCameraController();
        Camera camera = controller == null ? null : controller.getCamera();
        return camera != null && shadowOf(camera).isPreviewing() ? camera : null;
    }

    /** Runs the main looper until the camera thread and the workers have done what the test waits for. */
    private static void waitFor(BooleanSupplier done) {
        // 300 rounds with a 20 ms sleep give about six seconds before the `AssertionError`; the
        // condition is checked right after each idle, so one that already holds returns without
        // sleeping.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to run; an interrupt is rethrown
                // unchecked so the `BooleanSupplier` callers need no throws clause.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * `performClick` and then an idle run the work the click posts to the main looper; results
     * produced on other threads still need `waitFor`.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A capture counts as finished once `camera_done_view` becomes visible, and every test that
     * waits for a photo uses that signal.
     */
    private static void takePhoto(Activity activity) {
        click(activity, R.id.ibtn_take_photo);
        View done = activity.findViewById(R.id.camera_done_view);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void photoIsSavedWithExifIntoTheMediaStoreAndShared_closeRestartsTheCamera() throws Exception {
        // The fake store is installed before the activity starts, so every row the save writes
        // lands in it.
        FakeMediaStore store = FakeMediaStore.install();
        EditorJobsTest.addShareTarget();
        Activity activity = start(new Intent());
        takePhoto(activity);

        // Saving must add exactly one image row; its DATA column gives the path of the written
        // file, which must be non-empty and carry an EXIF date.
        click(activity, R.id.ibtn_save);
        String[] data = {MediaStore.Images.Media.DATA};
        waitFor(() -> store.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data, null, null, null).getCount() == 1);
        Cursor row = store.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        assertTrue(file.length() > 0);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        // The same save starts `ShareActivity` and hides the done view.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        // the share screen shows the photo, read at its media-store uri
        ImageView shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get().findViewById(R.id.share_picture);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The centre pixel still has red above 200 after JPEG compression, which shows the share
        // screen displays the captured red photo.
        assertTrue(Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 200);

        // Second part: take another photo and close it. The previewing camera must then be a
        // different `Camera` object, and a final capture proves that the reopened camera works.
        takePhoto(activity);
        Camera before = previewing(activity);
        click(activity, R.id.ibtn_close);
        // Closing asks for confirmation first; the yes button of the latest dialog is clicked and
        // the looper idled so its handler runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        waitFor(() -> previewing(activity) != null && previewing(activity) != before);
        takePhoto(activity);
    }

    @Test
    public void previewOpensOnTheBackCamera_switchFlashRatioAndTimerWork() {
        Activity activity = start(new Intent());
        Camera back = previewing(activity);
        // The shadow parameters are given four flash modes, so one flash click moves from index 0
        // ("off") to index 1 ("auto").
        Camera.Parameters params = back.getParameters();
        params.set("flash-mode-values", "off,auto,on,torch");
        back.setParameters(params);
        // `CameraConfig` holds the camera id, flash index and size mode as static state, and the
        // test reads the app's choices there.
        assertEquals(0, CameraConfig.getCameraId());

        click(activity, R.id.ibtn_flash);
        waitFor(() -> "auto".equals(back.getParameters().getFlashMode()));
        assertEquals(1, CameraConfig.getFlashIndex());

        // Switching cameras must open a new `Camera` with id 1 and reset the flash index to 0. The
        // front camera's parameters list no flash modes, so a later flash click leaves the index
        // at 0.
        click(activity, R.id.ibtn_rotate_camera);
        waitFor(() -> previewing(activity) != null && previewing(activity) != back);
        assertEquals(1, CameraConfig.getCameraId());
        assertEquals(0, CameraConfig.getFlashIndex());
        click(activity, R.id.ibtn_flash);
        assertEquals(0, CameraConfig.getFlashIndex());

        // The size mode cycles through three values, for example 2 wraps to 0.
        int mode = CameraConfig.getSizeMode();
        click(activity, R.id.ibtn_size_mode);
        assertEquals((mode + 1) % 3, CameraConfig.getSizeMode());

        // With the timer on, 600 ms after the shutter the toast reads "3s" and no photo exists
        // yet; only after 4 more seconds of looper time does the capture complete.
        click(activity, R.id.ibtn_timer);
        click(activity, R.id.ibtn_take_photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView toast = activity.findViewById(R.id.camera_bg_toast);
        assertEquals("3s", toast.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View done = activity.findViewById(R.id.camera_done_view);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void imageCaptureForAnotherAppWritesTheOutputAndReturnsAThumbnail() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // The caller's target is a temporary file passed as a file uri in `EXTRA_OUTPUT` of an
        // `ACTION_IMAGE_CAPTURE` intent.
        File output = File.createTempFile("capture", ".jpg");
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        click(activity, R.id.ibtn_take_photo);
        // For an outside caller one shutter click finishes the activity with no done-view step.
        // The result is `RESULT_OK`, the "data" extra holds a bitmap at most 128 pixels wide, and
        // the output file decodes as an image.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap thumbnail = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(thumbnail.getWidth() <= 128);
        assertNotNull(BitmapFactory.decodeFile(output.getAbsolutePath()));
        // the photo is the caller's: the app's media store gets no row
        assertEquals(0, store.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void secureLockScreenCameraHasNoAlbumAndClosesOnScreenOff() {
        // Started with the secure lock-screen action, the album button starts nothing, and a
        // `SCREEN_OFF` broadcast finishes the activity once the looper has idled.
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        click(activity, R.id.ibtn_album);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTemplateChangeClosesTheDoneViewAndRestartsTheCamera() {
        Activity activity = start(new Intent());
        takePhoto(activity);
        Camera before = previewing(activity);
        // The event is posted on the default `EventBus`; after an idle the done view is gone and a
        // new `Camera` object is previewing.
        EventBus.getDefault().post(new TemplateChangedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        waitFor(() -> previewing(activity) != null && previewing(activity) != before);
    }

    /** A touch on the preview with one finger per pair of coordinates. */
    private static MotionEvent touch(int action, float... xy) {
        // Coordinates are read in pairs, so an odd trailing value is ignored; pointer ids run from
        // 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; meta and button state are 0, both precisions are 1,
        // and the device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap drawn(View view) {
        // Renders the view at its current size, so the view must already be laid out, since
        // `createBitmap` rejects a zero width. Native graphics mode makes the drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Assumes the `ImageView` holds a `BitmapDrawable`; any other drawable makes the cast throw.
     */
    private static Bitmap shown(Activity activity, int imageViewId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    @Test
    public void tapFocusesWhereTouchedAndPinchZooms() {
        // Camera 0 is opened before the activity only to set its shadow parameters: auto focus,
        // one focus and one metering area, and zoom indices 0 to 3 with ratios 100 to 300. The
        // test relies on camera 0 keeping these after `release`.
        Camera device = Camera.open(0);
        Camera.Parameters params = device.getParameters();
        params.set("focus-mode-values", "auto");
        params.set("max-num-focus-areas", "1");
        params.set("max-num-metering-areas", "1");
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        params.set("zoom-ratios", "100,150,200,300");
        device.setParameters(params);
        device.release();
        Activity activity = start(new Intent());
        Camera camera = previewing(activity);
        // Each round advances looper time by 100 ms, so the half-second delay passes within a few
        // rounds; the success callback then clears the request.
        waitFor(() -> { // the centre focus half a second after the preview starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(camera).hasRequestedAutoFocus();
        });
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        View focusView = activity.findViewById(R.id.auto_focus_view);
        // A quarter of the view's width and height is (-500, -500) in the -1000 to 1000 area space
        // before rotation; the tolerance of 10 allows for rounding.
        int x = focusView.getWidth() / 4;
        int y = focusView.getHeight() / 4;
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // The tap's focus request is checked after 450 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // the view's upper left quarter point is the sensor's (-500, 500) when turned by 90 degrees
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertEquals(-500, area.centerX(), 10);
        assertEquals(500, area.centerY(), 10);
        // The metering area must be wider than the focus area. The indicator is drawn white at the
        // tapped point and becomes fully transparent after focus succeeds.
        assertTrue(camera.getParameters().getMeteringAreas().get(0).rect.width() > area.width());
        assertEquals(Color.WHITE, drawn(focusView).getPixel(x, y));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Color.alpha(drawn(focusView).getPixel(x, y)));

        // two fingers spread to three times their distance: the largest zoom ratio, 300
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        // The pointer index 1 shifted into the action bits marks the second finger as the one
        // going down.
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 300, 300, 300));
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300, 400, 300));
        focusView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -400, 300, 800, 300));
        assertEquals(3, camera.getParameters().getZoom());
    }

    @Test
    public void aFilterChosenFromThePanelRecoloursThePhoto() {
        // a device with OpenGL ES 2 previews through the filters
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // The configuration is set on the shadow `ActivityManager` before `start`, so the activity
        // already sees it when it is created.
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        Activity activity = start(new Intent());
        click(activity, R.id.ibtn_filter);
        RecyclerView list = activity.findViewById(R.id.rv_filter_content);
        // The list must already be laid out, or there is no view holder at position 2; the filter
        // toast must show the chosen filter's title.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FilterItem chosen = ((ControlPanelView) activity.findViewById(R.id.content_panel_view))
                .getPanelFilterView().getCurrentFilter();
        assertEquals(chosen.title, ((TextView) activity.findViewById(R.id.txt_filter_toast)).getText().toString());

        // After the small shutter the test hands the camera one preview frame itself, and the done
        // view appears only after that frame.
        click(activity, R.id.ibtn_small_take_photo);
        // the camera delivers a grey preview frame (NV21: Y 128, U and V 128 give RGB 130)
        Camera camera = previewing(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is width*height luma bytes plus half that again for interleaved chroma, so
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        View done = activity.findViewById(R.id.camera_done_view);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(130, 130, 130));
        // The expected pixel is the same filter applied by `GPUImage` to a 1x1 grey bitmap;
        // `assertNotEquals` makes sure the filter changes grey, so the final equality really tests
        // that it was applied.
        int expected = new GPUImage(app).getBitmapWithFilterApplied(grey, chosen.filter).getPixel(0, 0);
        assertNotEquals(grey.getPixel(0, 0), expected);
        Bitmap photo = shown(activity, R.id.photo_view);
        assertEquals(expected, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void editFromTheDoneViewOpensTheEditorWithThePhoto() {
        Activity activity = start(new Intent());
        takePhoto(activity);
        Bitmap photo = shown(activity, R.id.photo_view);
        // Edit must start `PictureEditActivity`. Built with that intent, the editor stays open,
        // shows a bitmap `sameAs` the done view's photo and enables save.
        click(activity, R.id.ibtn_edit);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
        assertFalse(editor.isFinishing());
        assertTrue(photo.sameAs(shown(editor, R.id.image_view)));
        assertTrue(editor.findViewById(R.id.edit_top_bar_save).isEnabled());
    }

    @Test
    public void albumButtonOpensThePhotoPreviewOnTheLatestPhoto() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // The photo goes into the directory that `createMediaFile(1)` would use, holds the shadow
        // camera's JPEG bytes and is registered in the fake store.
        File photo = new File(StorageUtils.createMediaFile(1).getParent(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(CameraControllerTest.JpegCamera.jpeg);
        }
        store.add(photo.getPath(), "image/jpeg", 1000);
        Activity activity = start(new Intent());
        ImageView album = activity.findViewById(R.id.ibtn_album);
        // The album button's thumbnail loads asynchronously, so the test waits until it is a
        // bitmap.
        waitFor(() -> album.getDrawable() instanceof BitmapDrawable);

        click(activity, R.id.ibtn_album);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries a `MediaBean` under "key_media_bean" whose path is the
        // registered file.
        assertEquals(photo.getPath(), ((MediaBean) preview.getParcelableExtra("key_media_bean")).path);
    }

    @Test
    public void defaultCameraRowAsksTheSystemForTheLockScreenCameraWhichTheAppsHandlerOpens() {
        // The default-camera row must be visible with its switch off before the row is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.default_camera_group).getVisibility());
        assertFalse(((Switch) settings.findViewById(R.id.default_camera_switch)).isChecked());
        settings.findViewById(R.id.default_camera).performClick();
        Intent set = shadowOf(settings).getNextStartedActivity();
        assertEquals(DefaultSetCameraActivity.class.getName(), set.getComponent().getClassName());

        // The chooser must start, for a result, the secure still-image action with
        // `intent_extra_choose_default_camera` set to true.
        ActivityController<DefaultSetCameraActivity> chooser = Robolectric.buildActivity(DefaultSetCameraActivity.class, set).setup();
        Intent ask = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, ask.getAction());
        assertTrue(ask.getBooleanExtra("intent_extra_choose_default_camera", false));
        // the app's handler is back to its manifest state (off) once the system has the request
        ComponentName handler = new ComponentName(app, DefaultCameraActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(handler));

        // the system hands the lock-screen camera intent to the handler, which opens the camera
        Activity handling = Robolectric.buildActivity(DefaultCameraActivity.class, new Intent(ask)).setup().get();
        Intent camera = shadowOf(handling).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, camera.getAction());
        assertTrue(handling.isFinishing());
        // back from the system's choice the transient screen closes
        shadowOf(chooser.get()).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(chooser.get().isFinishing());
    }
}
