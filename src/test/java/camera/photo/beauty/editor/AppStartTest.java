package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.library.utils.AppPreferences;
import com.library.utils.StorageUtils;
import com.module.AppApplication;
import com.module.db.DatabaseManager;
import com.module.rate.RateBean;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.snail.statics.SnailStaticsAPI;
import com.st.errorsdk.ErrorSdk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.StoreHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AdSdkManager;
import unnamed.CollageTemplates;
import unnamed.ConfigCenter;
import unnamed.DataRefresher;

/** AppApplication.onCreate as a device runs it, with the local server up before the app starts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Same data as AppStart. It starts in @BeforeClass, before Robolectric creates the
        // application for each test, so the requests made at start get answers.
        server = LocalServer.start(AppStart.serverData());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds of real time. The main looper idles between
        // checks so that results posted to it land.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void everySubsystemIsReadyAfterOnCreate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same object Robolectric created, which shows onCreate has stored it.
        assertSame(app, AppApplication.getAppContext());
        // database open, with the bundled sticker pack installed into it
        waitFor(() -> LocalResManager.getInstance().findSticker("editor.beauty.photo.res.sticker.lipsticks") != null);
        assertNotNull(DatabaseManager.getInstance().getDaoSession());
        // collage layouts per photo count: one for a single photo, strips both ways from two, a grid from three
        waitFor(() -> CollageTemplates.collageGroups.size() == 9);
        assertEquals(1, CollageTemplates.collageGroups.get(1).size());
        assertEquals(2, CollageTemplates.collageGroups.get(2).size());
        assertEquals(3, CollageTemplates.collageGroups.get(4).size());
        assertEquals(4, CollageTemplates.collageGroups.get(4).get(2).getPolygonCount());
        // store data fetched from the local server
        waitFor(() -> ShopDataManager.getInstance().getData() != null);
        // The data came over HTTP from the local server, not from a bundled copy.
        assertFalse(StoreHandler.requests.isEmpty());
        // statistics, remote config and ads with the error interceptor
        assertNotNull(SnailStaticsAPI.sharedInstance());
        // The remote config arrives in the background, so the test waits before reading its
        // switch.
        waitFor(() -> ConfigCenter.getInstance().getBean(408, RateBean.class) != null);
        assertEquals(1, ConfigCenter.getInstance().getBean(408, RateBean.class).getFunSwitch());
        assertNotNull(AdSdkManager.getInstance().adConfig);
        // Glide with the app's module (manifest meta-data) and its default options
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
        assertSame(ErrorSdk.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        ErrorSdk.getInstance().uncaughtException(Thread.currentThread(), new SecurityException("swallowed"));
        ErrorSdk.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("reported"));
        // The swallowed exception must leave no trace in this log tag, while the reported one must
        // appear.
        String errors = ShadowLog.getLogsForTag("AppsFlyer").toString();
        assertTrue(errors.contains("reported"));
        assertFalse(errors.contains("swallowed"));
    }

    /** The store cache is dropped once per install, and only when the start follows an update. */
    @Test
    public void updateCheckRunsOncePerInstallAndOnlyAfterAnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checkUpdateFlag is private. Reflection lets the test run it again on demand.
        Method check = AppApplication.class.getDeclaredMethod("checkUpdateFlag");
        check.setAccessible(true);
        File cache = new File(StorageUtils.getCacheDirPath(app), DataRefresher.CACHE_SUB_DIR + "/page");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 25;
        info.firstInstallTime = 1000;
        // A lastUpdateTime after firstInstallTime marks the install as updated.
        info.lastUpdateTime = 5000;

        cache.getParentFile().mkdirs();
        // createNewFile returns false when the file is already there. Either way it must exist.
        assertTrue(cache.createNewFile() || cache.exists());
        check.invoke(app); // the start already ran it on a fresh install: no second run
        assertTrue(cache.exists());

        // Clearing the flag makes the next run behave like a first check after an update.
        AppPreferences.putBoolean(app, "TEMPLATE_STORE_DATA_UPDATE_FLAG", false);
        check.invoke(app); // an updated install that has not checked yet
        assertFalse(cache.exists());
        assertTrue(cache.createNewFile());
        check.invoke(app); // checked once: later starts keep the cache
        assertTrue(cache.exists());
    }
}
