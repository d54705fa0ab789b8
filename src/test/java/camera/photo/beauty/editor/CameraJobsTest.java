package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import com.module.AppApplication;
import com.module.camera.controller.CameraController;
import com.module.camera.controller.CameraControllerTest;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.camera.view.CameraView;
import com.module.share.controller.ShareActivity;

import unnamed.CameraConfig;

/** The camera's jobs from CameraPreviewActivity as the launcher's camera tile or another app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppApplication.class, shadows = CameraControllerTest.JpegCamera.class)
public class CameraJobsTest {
    private Application app;

    /** A back and a front camera whose capture delivers a 400x300 JPEG. */
    static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        CameraControllerTest.JpegCamera.jpeg = out.toByteArray();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCameras();
    }

    private Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(CameraPreviewActivity.class,
                intent.setClass(app, CameraPreviewActivity.class)).setup().get();
        // the device creates the preview surface
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitFor(() -> previewing(activity) != null);
        return activity;
    }

    /** The camera that shows the preview, or null. */
    private static Camera previewing(Activity activity) {
        CameraController controller = ((CameraView) activity.findViewById(R.id.camera_view)).getCameraController();
        Camera camera = controller == null ? null : controller.getCamera();
        return camera != null && shadowOf(camera).isPreviewing() ? camera : null;
    }

    /** Runs the main looper until the camera thread and the workers have done what the test waits for. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void takePhoto(Activity activity) {
        click(activity, R.id.ibtn_take_photo);
        View done = activity.findViewById(R.id.camera_done_view);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void photoIsSavedWithExifIntoTheMediaStoreAndShared_closeRestartsTheCamera() throws Exception {
        Activity activity = start(new Intent());
        takePhoto(activity);

        click(activity, R.id.ibtn_save);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        waitFor(() -> !resolver.getInsertStatements().isEmpty());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        File file = new File(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(file.length() > 0);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals(ShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());

        takePhoto(activity);
        Camera before = previewing(activity);
        click(activity, R.id.ibtn_close);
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
        Camera.Parameters params = back.getParameters();
        params.set("flash-mode-values", "off,auto,on,torch");
        back.setParameters(params);
        assertEquals(0, CameraConfig.getCameraId());

        click(activity, R.id.ibtn_flash);
        waitFor(() -> "auto".equals(back.getParameters().getFlashMode()));
        assertEquals(1, CameraConfig.getFlashIndex());

        click(activity, R.id.ibtn_rotate_camera);
        waitFor(() -> previewing(activity) != null && previewing(activity) != back);
        assertEquals(1, CameraConfig.getCameraId());
        assertEquals(0, CameraConfig.getFlashIndex());
        click(activity, R.id.ibtn_flash);
        assertEquals(0, CameraConfig.getFlashIndex());

        int mode = CameraConfig.getSizeMode();
        click(activity, R.id.ibtn_size_mode);
        assertEquals((mode + 1) % 3, CameraConfig.getSizeMode());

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
        File output = File.createTempFile("capture", ".jpg");
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        click(activity, R.id.ibtn_take_photo);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap thumbnail = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(thumbnail.getWidth() <= 128);
        assertNotNull(BitmapFactory.decodeFile(output.getAbsolutePath()));
    }

    @Test
    public void secureLockScreenCameraHasNoAlbumAndClosesOnScreenOff() {
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        click(activity, R.id.ibtn_album);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
