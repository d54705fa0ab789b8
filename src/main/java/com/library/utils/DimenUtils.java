package com.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to pixels and the screen's size and density. The forms without a Context read the
 * system's display metrics, so static initialisers can use them.
 */
public class DimenUtils {

	public static int dp2px(Context context, float dp) {
		return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The system's metrics need no Context, so this works before any exists; a density the app
	 * sets for itself is not seen here.
	 */
	public static int dp2px(float dp) {
		return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static int sp2px(Context context, float sp) {
		return toPx(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The density bucket, e.g. 480 on a 3x screen, not the physical dpi that getScreenInches
	 * reads.
	 */
	public static int getDpi() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}

	/**
	 * Diagonal of the screen in inches, from its pixels and the physical dpi of each axis.
	 */
	public static double getScreenInches(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Physical pixels per inch on each axis, e.g. 1080 px at 403 dpi gives about 2.68 in.
		double width = metrics.widthPixels / metrics.xdpi;
		double height = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/**
	 * Rounded to the nearest pixel, e.g. 1.33 dp at density 3 gives 4.
	 */
	private static int toPx(int unit, float value, DisplayMetrics metrics) {
		return Math.round(TypedValue.applyDimension(unit, value, metrics));
	}
}
