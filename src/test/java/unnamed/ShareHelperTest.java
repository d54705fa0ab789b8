package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The share screen's targets: the installed apps that take an image, shown in a grid, each tap sharing to it. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** An installed app's activity that takes a shared picture, to register for ACTION_SEND. */
    public static ResolveInfo target(String pkg, String activity, String label) {
        // The package name is set on both activityInfo and its applicationInfo. nonLocalizedLabel
        // lets loadLabel return the given text without any resources.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void registeredTargetsAreListedShownAndShareThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("org.example.chat", "org.example.chat.Share", "Chat"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, target("org.example.mail", "org.example.mail.Compose", "Mail"));
        PackageInfo installed = new PackageInfo();
        // Taking the first preferred package name makes the installed app a preferred target,
        // labelled "Photos".
        installed.packageName = ShareHelper.Companion.getPreferredPackages().get(0);
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Photos";
        shadowOf(activity.getPackageManager()).installPackage(installed);

        List<ResolveInfo> candidates = ShareHelper.Companion.getShareActivities(activity);
        // Only the two registered handlers are expected, since the installed package has no
        // ACTION_SEND activity registered.
        assertEquals(2, candidates.size());
        List<ShareItem> items = new ArrayList<>();
        // Item order fixes the grid indexes used below: 0 is the installed app, 1 chat, 2 mail, 3
        // "more".
        items.add(ShareItem.Companion.fromPackageInfo(activity, installed));
        for (ResolveInfo candidate : candidates) {
            items.add(ShareItem.Companion.fromResolveInfo(activity, candidate));
        }
        items.add(new ShareItem(ShareHelper.Companion.getMorePackageName(), "", null, activity.getString(R.string.share_item_more)));

        final ShareAdapter adapter = new ShareAdapter(activity, items);
        final Uri picture = Uri.parse("content://media/external/images/media/7");
        // Routes the "more" item to the chooser and every other item to shareToApp with its
        // package and activity name.
        adapter.setOnItemClickListener((view, position) -> {
            ShareItem item = adapter.getItem(position);
            if (item.getPackageName().equals(ShareHelper.Companion.getMorePackageName())) {
                ShareHelper.Companion.shareWithChooser(activity, picture);
            } else {
                ShareHelper.Companion.shareToApp(activity, item.getPackageName(), item.getActivityName(), picture);
            }
        });
        RecyclerView grid = new RecyclerView(activity);
        // The span count equals the item count, so all four items sit in one row and each becomes
        // a laid-out child.
        grid.setLayoutManager(new GridLayoutManager(activity, items.size()));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, grid.getChildCount());
        assertEquals("Photos", ((TextView) grid.getChildAt(0).findViewById(R.id.share_item_name)).getText().toString());
        assertEquals("Mail", ((TextView) grid.getChildAt(2).findViewById(R.id.share_item_name)).getText().toString());

        // For the installed app, the started intent is checked for its package, not for a
        // component.
        grid.getChildAt(0).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(installed.packageName, shared.getPackage());
        assertEquals(picture, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // The mail handler is reached through its explicit component class.
        grid.getChildAt(2).performClick();
        shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.mail.Compose", shared.getComponent().getClassName());

        grid.getChildAt(3).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser holds the real share intent as EXTRA_INTENT, and the picture's Uri has to be
        // carried on that inner intent.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picture, inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
