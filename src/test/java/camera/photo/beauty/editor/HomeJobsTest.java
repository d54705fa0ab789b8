package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.utils.StorageUtils;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.edit.bean.MediaBean;
import com.module.gallery.controller.GalleryActivity;
import com.module.main.controller.MainActivity;
import com.module.main.controller.SplashActivity;
import com.module.rate.RateBean;
import com.module.rate.RateDialog;
import com.module.setting.SettingActivity;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.module.store.ShopDataManager;
import com.module.store.activity.StickerDetailActivity;
import com.module.store.activity.StoreActivity;
import com.module.store.view.StoreDownloadButton;
import com.snail.statics.task.TaskManager;
import com.st.gdpr.GdprDialog;
import com.st.gdpr.PrivacyActivity;

import adstandin.AdFill;
import unnamed.AdManager;
import unnamed.AdModule;
import unnamed.CameraConfig;
import unnamed.ConfigCenter;
import unnamed.EventCallback2;
import unnamed.MessageData;
import unnamed.ShareHelperTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Splash, home and its store preview, share screen, settings, rate prompt and consent, each started as the launcher or the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * One server serves every test in the class: it starts before the first test and stops after
     * the last.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data folder is shared with other test classes, so config 408 is written here to give
        // the rate tests fixed values whatever the folder held before.
        File data = AppStart.serverData();
        // the rate config asks for 30 days (in seconds) since the install
        java.nio.file.Files.write(new File(data, "config/408.json").toPath(), ("{\"configure_id\": 1, \"ad_switch\": 1, "
                + "\"fun_ratetime\": 2592000, \"fun_rateagain\": 0, \"fun_ratetop\": 2, \"fun_ratetimes\": 0}").getBytes("UTF-8"));
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper's tasks that fall due within the given span of looper time, delayed
     * ones included, without waiting in real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 500 rounds, each sleeping 10 ms of real time so background threads can progress
     * and moving the main looper 10 ms so their posted results run. That allows about 5 s of each
     * before the final check fails with "timed out". An exception thrown by the condition fails
     * the test at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Each call takes one intent off the queue, so calls have to follow the order in which the
     * screens started. A null intent or a different target class fails here, and the intent is
     * returned so its extras can be checked.
     */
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
        // Together with the next idle this brackets the move to home between 2 s and 3.5 s of
        // looper time after setup.
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity()); // still waiting for the splash ad
        idle(1500);
        Intent home = next(app, MainActivity.class);
        assertEquals(true, splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle(500);
        RecyclerView tiles = main.findViewById(R.id.main_func_rv);
        // Six children means every tile was laid out, so child positions match the order given
        // below.
        assertEquals(6, tiles.getChildCount());
        // collage, edit, template, effect, beauty, gallery
        tiles.getChildAt(0).performClick();
        // The -1 default makes a missing extra fail the check instead of reading as mode 0.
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
        // The beauty tile passes a view id, the beauty bar's, as its edit_func.
        assertEquals(R.id.view_beauty_bar, next(app, GalleryActivity.class).getIntExtra("edit_func", -1));
        tiles.getChildAt(5).performClick();
        assertEquals(1, next(app, GalleryActivity.class).getIntExtra("gallery_mode", -1));

        main.findViewById(R.id.main_bottom_center_btn).performClick();
        next(app, CameraPreviewActivity.class);
        main.findViewById(R.id.main_btn_setting).performClick();
        next(app, SettingActivity.class);
    }

    @Test
    public void splashWithAFilledAdShowsItThenGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // With fill on, the splash gets an ad. The listener, added after setup on id 1001, records
        // event ids in arrival order, so the check below also proves that shown came before
        // closed.
        AdFill.fill = true;
        List<Integer> events = new ArrayList<>();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        AdManager.getInstance().addListener(1001, new EventCallback2() {
            @Override
            public void onResult(int eventId, String paras, MessageData data) {
                events.add(eventId);
            }
        });
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1500);
        assertEquals(Arrays.asList(AdModule.EVENT_SHOWN, AdModule.EVENT_CLOSED), events);
        next(app, MainActivity.class);
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void homeShowsTheStorePreviewAndAPackUsedFromItOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits so the preview is built from fetched data and not from an empty store.
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        RecyclerView preview = home.get().findViewById(R.id.main_store_list_rv);
        View stickers = preview.getChildAt(0);
        assertEquals("Stickers", ((TextView) stickers.findViewById(R.id.category_title)).getText().toString());
        RecyclerView packs = stickers.findViewById(R.id.category_list);
        assertEquals(1, packs.getChildCount()); // the second pack is in the next category
        packs.getChildAt(0).performClick();
        Intent detailIntent = next(app, StickerDetailActivity.class);
        home.pause();
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, detailIntent).setup().get();
        StoreDownloadButton button = detail.findViewById(R.id.download_btn);
        button.performClick();
        // Waits for the download to finish off the main thread. State 2 is the state in which the
        // next click uses the pack.
        waitFor(() -> button.getState() == 2);
        button.performClick(); // "use": home routes it to the editor's sticker bar
        // next is not used here: the route is an implicit ACTION_VIEW intent whose target is
        // carried by its data URL, not by a component.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The URL is built from the sticker bar's id and the pack's id, so it names both the bar
        // and the pack.
        assertEquals(GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, "editor.beauty.photo.res.sticker.eyes"), route.getDataString());
    }

    @Test
    public void withFillTheHomeStorePreviewShowsItsNativeAdAfterTheFirstCategory() throws Exception {
        AdFill.fill = true;
        waitFor(() -> ShopDataManager.getInstance().getData() != null); // the app start's fetch: two sticker categories
        RecyclerView preview = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_store_list_rv);
        // Position 1 holds the native ad, between the first sticker category at 0 and the next
        // category at 2.
        TextView ad = preview.getChildAt(1).findViewById(com.example.mylibrary.R.id.Summary);
        // The ad view fills in asynchronously, so the test waits until it is shown before reading
        // its text.
        waitFor(() -> ad.isShown());
        assertEquals("AppLovin ad", ad.getText().toString());
        assertEquals("Funny", ((TextView) preview.getChildAt(2).findViewById(R.id.category_title)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareScreenAfterASaveShowsThePictureAndTheTargetsThenBackAndHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Two targets resolve for image sharing, but the grid shows only the first, followed by
        // its "more" cell.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ShareHelperTest.target("org.example.chat", "org.example.chat.Share", "Chat"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ShareHelperTest.target("org.example.mail", "org.example.mail.Compose", "Mail"));
        // the editor's save: a JPEG in the app's media folder
        File file = StorageUtils.createMediaFile(1);
        // JPEG is lossy, so the centre pixel is later checked with thresholds (red above 200,
        // green below 60) and not for an exact colour.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(file);
        bean.path = file.getPath();
        android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareActivity.Companion.startWithFinish(editor, bean, 1, IntentFrom.NORMAL, true);
        // startWithFinish finishes the calling screen as it opens the share screen.
        assertEquals(true, editor.isFinishing());
        Intent intent = next(app, ShareActivity.class);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView shown = share.findViewById(R.id.share_picture);
        // Waits up to 200 rounds of 20 ms for the image loader to set a BitmapDrawable, then reads
        // its centre pixel.
        for (int i = 0; i < 200 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle(20);
        }
        Bitmap loaded = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int centre = loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2);
        assertEquals(true, Color.red(centre) > 200 && Color.green(centre) < 60);
        RecyclerView targets = share.findViewById(R.id.share_rv);
        assertEquals(2, targets.getChildCount()); // one registered target (the last span is "more")
        assertEquals("Chat", ((TextView) targets.getChildAt(0).findViewById(R.id.share_item_name)).getText().toString());
        assertEquals(app.getString(R.string.share_item_more),
                ((TextView) targets.getChildAt(1).findViewById(R.id.share_item_name)).getText().toString());
        targets.getChildAt(0).performClick();
        // The share intent is started from the share activity, so it is read from that activity's
        // shadow.
        Intent shared = shadowOf(share).getNextStartedActivity();
        assertEquals("org.example.chat.Share", shared.getComponent().getClassName());
        assertEquals(bean.uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.share_back).performClick(); // edit entrance: back to the gallery
        next(app, GalleryActivity.class);
        share.findViewById(R.id.share_home).performClick();
        // Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(app, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void settingsSaveTheShutterSoundMailUsAndOpenThePrivacySettings() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next(app, SettingActivity.class)).setup().get();
        assertEquals(true, CameraConfig.isShutterSoundOn());
        settings.findViewById(R.id.shutter_sound).performClick();
        // getBoolean defaults to true here, so false proves the click wrote the key.
        assertEquals(false, app.getSharedPreferences("camera_config", 0).getBoolean("shutter_sound", true));
        assertEquals(false, CameraConfig.isShutterSoundOn());

        settings.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        settings.findViewById(R.id.privacy_policy).performClick();
        // setup only proves that the privacy screen starts from the intent without throwing.
        Robolectric.buildActivity(PrivacyActivity.class, next(app, PrivacyActivity.class)).setup();
    }

    @Test
    public void settingsShowSupportUsByConfig408AndItOpensTheRatePrompt() throws Exception {
        // The support row's visibility is read after config 408 is present, so the check reflects
        // the fetched config.
        waitFor(() -> ConfigCenter.getInstance().getBean(408, RateBean.class) != null); // the app start's fetch
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View support = settings.findViewById(R.id.support_us);
        assertEquals(View.VISIBLE, support.getVisibility());
        support.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePromptAfterACameraSaveWaitsForTheConfiguredTimeSinceTheInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorJobsTest.addShareTarget();
        waitFor(() -> ConfigCenter.getInstance().getBean(408, RateBean.class) != null);
        Robolectric.buildActivity(MainActivity.class).setup(); // home: the privacy step is passed
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(StorageUtils.createMediaFile(1));
        // Installs 1 and 31 days old fall on either side of the 30-day threshold in config 408, so
        // the prompt is expected only in the second round.
        long day = 24L * 3600 * 1000;
        for (long installed : new long[]{1, 31}) {
            // The install time is set relative to the current clock before each save, so each
            // round's age is measured from now.
            info.firstInstallTime = System.currentTimeMillis() - installed * day;
            android.app.Activity camera = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            ShareActivity.Companion.start(camera, bean, 0, null); // the camera's save
            Robolectric.buildActivity(ShareActivity.class, next(app, ShareActivity.class)).setup();
            // Gives the share screen 600 ms of looper time for a delayed prompt before the latest
            // dialog is read.
            idle(600);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(installed > 30, shown instanceof RateDialog && shown.isShowing());
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogShowsOnTheFirstHomeScreenInTheEea() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        GdprDialog dialog = (GdprDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(true, dialog.isShowing());
        dialog.findViewById(com.example.administrator.gdpr.R.id.btn_yes).performClick();
        assertEquals(false, dialog.isShowing());
        assertEquals(true, com.st.gdpr.GdprManager.isPolicyShown());
        // Recreating home runs its start again. An unchanged latest dialog shows that no second
        // consent dialog was made.
        main.recreate();
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // once only
    }

    @Test
    public void homeStatisticsReachTheLocalCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The statistics posts land in this folder of the server's data. Deleting paths longest
        // first removes entries before the folders holding them, the folder itself included, so
        // listFiles below can return null until a post arrives.
        File posts = new File(AppStart.serverData(), "stats");
        posts.mkdirs();
        java.nio.file.Files.walk(posts.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length())
                .forEach(File::delete);
        // A sticky broadcast is also delivered to receivers registered after it was sent, so the
        // statistics code can see that a network is available.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_center_btn).performClick();
        String sent = "";
        // Up to 100 rounds. Because every file is read again each round, sent keeps growing, but a
        // contains check is unaffected by the repeats.
        for (int i = 0; i < 100 && !sent.contains("\"home_camera_c\""); i++) {
            idle(100);
            // The statistics worker runs on its own looper, so that looper's clock is moved 31 s
            // each round to run its delayed upload tasks.
            shadowOf(TaskManager.getInstance().getWorker().getLooper()).idleFor(Duration.ofSeconds(31));
            Thread.sleep(50);
            File[] files = posts.listFiles();
            for (int n = 0; files != null && n < files.length; n++) {
                sent += new String(java.nio.file.Files.readAllBytes(files[n].toPath()), "UTF-8");
            }
        }
        assertEquals(true, sent.contains("\"home_camera_c\""));
    }
}
