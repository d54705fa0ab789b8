package camera.photo.beauty.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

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

import com.module.AppApplication;

import localserver.LocalServer;

/**
 * The start command (README): the local server (stubs/localserver) starts on 127.0.0.1 with the store packs
 * and the config data, Robolectric creates the Application from the manifest, then this starts the
 * launcher activity (or the activity / intent URI given as -Dstart=...), runs the main looper, follows
 * the activities that each screen starts, and reports the screen it reaches. Not a test: surefire's
 * default includes don't match its name, so only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppApplication.class, shadows = com.module.camera.controller.CameraControllerTest.JpegCamera.class)
public class AppStart {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start(serverData());
        System.out.println("Local server: http://127.0.0.1:" + LocalServer.PORT + "/ (data in target/start/server)");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The local server's data folder: the config beans of stubs/data and the store's packs (target/packs). */
    static File serverData() throws Exception {
        // Rebuilt on every run. Files are overwritten, and earlier copies that are no longer in
        // stubs/data stay.
        File data = new File("target/start/server").getAbsoluteFile();
        java.nio.file.Path config = new File("stubs/data").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(config)) {
            // A Stream offers only iterator(). The cast lets a for-each use it, so copy() can
            // throw its checked exceptions out of the loop.
            for (java.nio.file.Path from : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator) {
                // Keeps the folder layout of stubs/data inside the data folder.
                copy(from.toFile(), new File(data, config.relativize(from).toString()));
            }
        }
        for (String pack : new String[]{"sticker_eyes", "filter_vivid", "template_duo"}) {
            // Example: sticker_eyes goes to store/stickers/eyes.zip, filter_vivid to
            // store/filters/vivid.zip, and template_duo to store/templates/duo.zip.
            copy(new File("target/packs/" + pack + ".zip"), new File(data, "store/" + pack.replace("_", "s/") + ".zip"));
        }
        // a second category on the store's first tab: a sticker pack in a subfolder
        copy(new File("target/packs/sticker_mustache.zip"), new File(data, "store/stickers/Funny/mustache.zip"));
        return data;
    }

    private static void copy(File from, File to) throws Exception {
        // Creates the target folders first, since Files.copy does not.
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a back and a front camera whose capture delivers a JPEG
        CameraJobsTest.addCameras();
        // the user has allowed what the app asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device answers a new connectivity receiver at once with the current network (a sticky broadcast)
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Read from the source manifest to compare the declared application class with the one
        // Robolectric created.
        String manifest = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        // Matches android:name only inside the application tag. A manifest without one falls back
        // to the plain Application.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        String declared = m.find() ? m.group(1) : Application.class.getName();
        System.out.println("Application: " + app.getClass().getName());
        try {
            Class.forName(declared);
        } catch (ClassNotFoundException e) {
            System.out.println("The manifest's application " + declared + " is not built yet: a plain Application runs.");
        }
        // Set up before the first activity starts, so its first media query and share lookup see
        // the fakes.
        devicePhotosAndShareTargets(app);
        Intent intent = startIntent(app);
        // No intent: the reason has already been printed.
        if (intent == null) {
            return;
        }
        Activity shown = null;
        // Follows at most five screens started one after another, so a chain of redirects still
        // ends.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("The activity " + name + " is not built yet: nothing to show.");
                break;
            }
            // setup() runs create, start and resume, then the first layout.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shown = controller.get();
            // Five seconds of main-looper time let delayed posts run before the next started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(app).getNextStartedActivity();
            // An intent without a component cannot be built here, so the walk stops on the current
            // screen.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        // shown stays null when the first activity class could not be loaded.
        if (shown != null) {
            report(shown);
        }
    }

    /** The pictures of the folder -Dphotos (none unless given) in the media store, and two apps that take a shared picture. */
    private static void devicePhotosAndShareTargets(Application app) throws Exception {
        unnamed.MediaScannerTest.FakeMediaStore store = unnamed.MediaScannerTest.FakeMediaStore.install();
        // listFiles() gives null for a path that is not a folder. Without -Dphotos the store stays
        // empty.
        File[] photos = new File(System.getProperty("photos", "")).listFiles();
        for (File photo : System.getProperty("photos", "").isEmpty() || photos == null ? new File[0] : photos) {
            String mime = java.net.URLConnection.guessContentTypeFromName(photo.getName());
            if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                // lastModified is in milliseconds, and the store gets seconds.
                store.add(photo.getAbsolutePath(), mime, photo.lastModified() / 1000);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        for (String[] target : new String[][]{{"org.example.chat", "Chat"}, {"org.example.mail", "Mail"}}) {
            // Each target's activity is named after its package plus ".Share".
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send,
                    unnamed.ShareHelperTest.target(target[0], target[0] + ".Share", target[1]));
        }
    }

    private static Intent startIntent(Application app) throws Exception {
        String start = System.getProperty("start", "");
        // A value with a colon is taken as an intent URI, and anything else as a class name.
        if (start.contains(":")) {
            Intent intent = Intent.parseUri(start, 0);
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("No activity answers " + start);
                return null;
            }
            // The first matching activity is set explicitly, so the walk below has a component.
            return intent.setClassName(app, found.get(0).activityInfo.name);
        }
        if (!start.isEmpty()) {
            // Example: -Dstart=com.module.setting.SettingActivity.
            return new Intent().setClassName(app, start);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            System.out.println("The manifest names no launcher activity.");
        }
        return launcher;
    }

    private static void report(Activity activity) throws Exception {
        // the screen's background loads (pictures, store data) get a few seconds of real time
        for (int i = 0; i < 30; i++) {
            // Real sleeps let worker threads finish, and each idle runs what they posted to the
            // main thread.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero size when the window has not been laid
        // out.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // the first draw starts the loaded pictures' crossfades; the second, a second later, shows them
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        System.out.println("Activity shown: " + activity.getClass().getName());
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone, and everything inside them, are not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
