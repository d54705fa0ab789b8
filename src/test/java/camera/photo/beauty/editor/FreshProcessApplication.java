package camera.photo.beauty.editor;

import android.content.Context;

import com.module.AppApplication;
import com.module.rate.RateLauncher;
import com.module.rate.RateState;
import com.module.store.StorePaths;
import com.snail.utilsdk.SpManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import adstandin.AdFill;
import unnamed.ActivityStack;

/**
 * The app's Application as each test gets it. On a device every start is a new process; Robolectric keeps
 * one class loader for many tests, so the app's singletons would outlive the test whose Application
 * made them. This clears them first (each lazily made singleton: a static field of an app class that holds
 * an instance of its own class, not an enum constant or an upper-case eager one; and SpManager's store
 * cache) and sets the ad stand-ins' switches (AdFill) back to their defaults, then starts exactly as
 * AppApplication does, with what else a new process of a fresh install has anew set around the start.
 */
public class FreshProcessApplication extends AppApplication {
    private static final String[] PACKAGES = {"com/module", "com/snail", "com/st", "unnamed"};
    /** The default handler of uncaught errors before the app's first start: each new process starts with it. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    protected void attachBaseContext(Context base) {
        // Class names come from the compiled tree, so this depends on the working directory being
        // the module folder that holds target/classes.
        Path classes = Paths.get("target/classes");
        for (String pkg : PACKAGES) {
            try (Stream<Path> files = Files.walk(classes.resolve(pkg))) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> clear(classes.relativize(p).toString()));
            } catch (Exception e) {
                // A listed package folder missing under target/classes fails the walk, and so
                // fails every test's start rather than leaving state uncleared.
                throw new IllegalStateException(e);
            }
        }
        // Captured when this class was initialized, before any start in this JVM, so each start
        // begins from the process default rather than a handler an earlier test's start left.
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
        AdFill.fill = false;
        AdFill.complete = true;
        // The clearing has to come before the app's own start, so the start builds its singletons
        // around this Application and not an earlier one.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        if (getAppContext() != null) {
            // the resource folders (StorePaths, fixed once per JVM) hold an earlier install's downloads
            for (String dir : new String[]{StorePaths.stickerDir, StorePaths.filterDir, StorePaths.templateDir}) {
                deleteContents(new File(dir));
            }
        }
        // These resets follow the app's start, so whatever the start put into these eager
        // singletons is replaced.
        super.onCreate();
        try {
            // eager singletons as a new process has them: no live activities, the rate prompt's state
            // read from this install's preferences and no rate dialog showing
            Field activities = ActivityStack.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
            Field prefs = RateState.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            // The RateState instance outlives the test, so without this its prefs would still
            // point at an earlier Application's store.
            prefs.set(RateState.getInstance(), SpManager.getDefault(this));
            Method load = RateState.class.getDeclaredMethod("loadState");
            load.setAccessible(true);
            // Must run after prefs is replaced, so the state is read from this install.
            load.invoke(RateState.getInstance());
            RateLauncher.getReviewHandler().setShowing(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder or a plain file, which ends the recursion.
        // Children go before their folder, so each folder is empty when deleted. The top folder
        // itself is kept.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteContents(files[i]);
            files[i].delete();
        }
    }

    private void clear(String file) {
        try {
            // Strips ".class" (6 chars) and turns separators into dots, e.g.
            // "com/module/X$Y.class" becomes "com.module.X$Y", the binary name forName takes.
            // Passing false does not run static initializers.
            Class<?> cls = Class.forName(file.substring(0, file.length() - 6).replace(File.separatorChar, '.'), false, getClass().getClassLoader());
            for (Field f : cls.getDeclaredFields()) {
                // A field counts as a singleton only if it holds its own class, is not an enum
                // constant, and is not all upper case. So "sInstance" is cleared and an eager
                // "INSTANCE" is kept.
                boolean singleton = f.getType() == cls && !f.isEnumConstant() && !f.getName().equals(f.getName().toUpperCase());
                // Final statics cannot be reset this way and are skipped. SpManager's "cache" is
                // cleared whatever its type.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (singleton || cls == com.snail.utilsdk.SpManager.class && f.getName().equals("cache"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (Throwable ignored) {
            // a class that cannot load here holds no state yet
        }
    }
}
