package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

/** One target of the share screen: an app (or one of its activities) with its icon and name. */
class ShareItem(val packageName: String, val activityName: String, val icon: Drawable?, val label: String) {
    companion object {
        fun fromPackageInfo(context: Context, info: PackageInfo): ShareItem {
            val pm = context.packageManager
            val app = info.applicationInfo
            // The empty activity name makes shareToApp target the whole package; the package name
            // stands in for a missing label.
            return ShareItem(info.packageName, "", app?.loadIcon(pm), app?.loadLabel(pm)?.toString() ?: info.packageName)
        }

        fun fromResolveInfo(context: Context, info: ResolveInfo): ShareItem {
            val pm = context.packageManager
            // Keeps the activity name, so sharing goes straight to this activity.
            return ShareItem(info.activityInfo.packageName, info.activityInfo.name, info.loadIcon(pm), info.loadLabel(pm).toString())
        }
    }
}
