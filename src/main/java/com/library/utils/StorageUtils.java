package com.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files: saved photos in a public folder, downloaded resources and cache
 * in the app's own storage (external when mounted, else internal).
 */
public class StorageUtils {

	private static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Folder of the saved photos, under DCIM.
	 */
	private static final String MEDIA_FOLDER = "PhotoEditor";

	/**
	 * A new file name in the media folder for a photo (type 1, .jpg), stamped with the time to
	 * the millisecond. The folder is created; the file is not. Null for another type or when the
	 * folder cannot be made.
	 */
	public static File createMediaFile(int type) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), MEDIA_FOLDER);
		// The exists check comes first because mkdirs returns false for a folder that is already
		// there.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Millisecond stamps keep shots within one second apart; two in the same millisecond get
		// the same name.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		// The folder is made even when the type gives no file.
		return type == MEDIA_TYPE_IMAGE ? new File(dir, "IMG_" + stamp + ".jpg") : null;
	}

	/**
	 * Path of the named folder in the app's storage (created if missing), without a trailing
	 * separator.
	 */
	public static String getDir(Context context, String name) {
		File dir = new File(appDir(context), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Path of the app's cache folder, ending with a separator.
	 */
	public static String getCacheDirPath(Context context) {
		// getExternalCacheDir can be null even while mounted, hence the fallback to the internal
		// cache.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	private static File appDir(Context context) {
		// Same rule as the cache: getExternalFilesDir can be null, then internal files are used.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalFilesDir(null) : null;
		return dir != null ? dir : context.getFilesDir();
	}
}
