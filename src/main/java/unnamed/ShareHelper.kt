package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * Sharing a picture: the installed apps that take an image (ACTION_SEND, image/\*), the apps the share
 * screen puts first, and the intents to one app or through the system chooser.
 */
class ShareHelper {
    companion object {
        private const val IMAGE_TYPE = "image/*"
        private const val MORE = "share.more"
        private val PREFERRED = listOf(
            "com.instagram.android",
            "com.facebook.katana",
            "com.whatsapp",
            "com.snapchat.android",
            "com.twitter.android"
        )

        private fun sendIntent(uri: Uri): Intent {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = IMAGE_TYPE
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read a content URI without holding its own permission for it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return intent
        }

        /** The activities that take a shared image, as the package manager lists them. */
        fun getShareActivities(context: Context): List<ResolveInfo> {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = IMAGE_TYPE
            // MATCH_DEFAULT_ONLY keeps only the activities an implicit startActivity can reach.
            return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }

        /** Apps shown first on the share screen when installed. */
        fun getPreferredPackages(): List<String> = PREFERRED

        /** The package name of the share screen's "more" item, which no app has. */
        fun getMorePackageName(): String = MORE

        fun shareWithChooser(activity: Activity, uri: Uri) {
            // A null title leaves the chooser with its default title.
            share(activity, uri, null)
        }

        /** Shares the image through the system chooser under the given title. */
        fun share(context: Context, uri: Uri?, title: String?) {
            // A null URI shares nothing.
            uri ?: return
            val chooser = Intent.createChooser(sendIntent(uri), title)
            // Starting an activity from a context that is not an activity needs NEW_TASK, or
            // startActivity throws.
            if (context !is Activity) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // When nothing can take the image, the failure is dropped and nothing is shown.
            try {
                context.startActivity(chooser)
            } catch (e: ActivityNotFoundException) {
            }
        }

        /** Shares the image to one app: its given activity, or the app's own choice when the name is empty. */
        fun shareToApp(activity: Activity, packageName: String, activityName: String?, uri: Uri) {
            val intent = sendIntent(uri)
            // An empty name, as items built from a PackageInfo have, lets the app pick its own
            // activity.
            if (activityName.isNullOrEmpty()) {
                intent.setPackage(packageName)
            } else {
                intent.setClassName(packageName, activityName)
            }
            // When the app or activity is gone, the system chooser opens instead, with no title.
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                shareWithChooser(activity, uri)
            }
        }
    }
}
