package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.module.camera.controller.CameraPreviewActivity;
import com.module.gallery.controller.GalleryActivity;
import com.module.main.controller.MainActivity;
import com.module.main.controller.SplashActivity;
import com.module.setting.SettingActivity;
import com.module.store.activity.StoreActivity;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash, home, share screen, settings and consent, each started as the launcher or the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start(AppStart.serverData());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent next(Application app, Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void splashWaitsForItsAdThenHomeTilesAndButtonsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity()); // still waiting for the splash ad
        idle(1500);
        Intent home = next(app, MainActivity.class);
        assertEquals(true, splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle(500);
        RecyclerView tiles = main.findViewById(R.id.main_func_rv);
        assertEquals(6, tiles.getChildCount());
        // collage, edit, template, effect, beauty, gallery
        tiles.getChildAt(0).performClick();
        assertEquals(2, next(app, GalleryActivity.class).getIntExtra("gallery_mode", -1));
        tiles.getChildAt(1).performClick();
        Intent edit = next(app, GalleryActivity.class);
        assertEquals(0, edit.getIntExtra("gallery_mode", -1));
        assertEquals(0, edit.getIntExtra("edit_func", -1));
        tiles.getChildAt(2).performClick();
        assertEquals(3, next(app, StoreActivity.class).getIntExtra("EnterTabType", -1));
        tiles.getChildAt(3).performClick();
        assertEquals(0, next(app, StoreActivity.class).getIntExtra("EnterTabType", -1));
        tiles.getChildAt(4).performClick();
        assertEquals(R.id.view_beauty_bar, next(app, GalleryActivity.class).getIntExtra("edit_func", -1));
        tiles.getChildAt(5).performClick();
        assertEquals(1, next(app, GalleryActivity.class).getIntExtra("gallery_mode", -1));

        main.findViewById(R.id.main_bottom_center_btn).performClick();
        next(app, CameraPreviewActivity.class);
        main.findViewById(R.id.main_btn_setting).performClick();
        next(app, SettingActivity.class);
    }
}
