package com.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures no larger than needed, and turns, mirrors and fits them. Decoders return null
 * when the source cannot be read or decoded.
 */
public class BitmapUtils {

	/**
	 * Decodes an image from a content or file uri. With limitSize, the decoded image is sampled
	 * down until both sides fit twice the screen's longer side. With mutable, the result can be
	 * drawn on.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, boolean limitSize, boolean mutable) {
		// A maxSide of 0 means no limit (sample 1).
		int maxSide = limitSize ? maxSide(context) : 0;
		return decodeUri(context, uri, maxSide, mutable);
	}

	/**
	 * Decodes a captured JPEG, sampled down to fit twice the screen's longer side.
	 */
	public static Bitmap decodeBytes(Context context, byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Bytes that cannot be decoded leave the sizes at -1. That gives sample 1, and the decode
		// below returns null.
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide(context));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * Decodes one of count photos that are shown together: the more photos, the smaller each
	 * (the side limit shrinks with the square root of count), then turns it by degree.
	 */
	public static Bitmap loadScaledBitmap(Context context, Uri uri, int degree, int count) {
		// For example, with 4 photos each is limited to half, 3840 / 2 = 1920. A count below 1
		// counts as 1.
		int maxSide = (int) (maxSide(context) / Math.sqrt(Math.max(count, 1)));
		Bitmap bitmap = decodeUri(context, uri, maxSide, false);
		// Negative turns such as -90 are also applied.
		if (bitmap != null && degree % 360 != 0) {
			bitmap = rotate(bitmap, degree, false, false);
		}
		return bitmap;
	}

	/**
	 * Decodes a template's frame picture from its file, turns it by degree and scales it to the
	 * template's output size. The result can be drawn on.
	 */
	public static Bitmap loadTemplateBitmap(String path, int degree, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A turn of 90 or 270 swaps the sides, so the frame is decoded against height x width.
		boolean turned = degree % 180 != 0;
		int targetWidth = turned ? height : width;
		int targetHeight = turned ? width : height;
		// The integer ratio of the smaller side. For example, 2400 x 1800 for 600 x 800 gives
		// min(4, 2) = 2. BitmapFactory rounds it down to a power of two and treats 0 or less as 1.
		options.inSampleSize = Math.min(options.outWidth / Math.max(targetWidth, 1),
				options.outHeight / Math.max(targetHeight, 1));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		if (degree % 360 != 0) {
			bitmap = rotate(bitmap, degree, false, false);
			if (bitmap == null) {
				return null;
			}
		}
		// Stretches to the exact output size; the aspect ratio may change.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The scaled result may be the same object, which must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		// Rotated and scaled results need not be mutable, and callers draw on this one.
		if (!bitmap.isMutable()) {
			Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = copy;
		}
		return bitmap;
	}

	/**
	 * Turns the bitmap clockwise by degree, then mirrors it left-right (mirrorH) and/or upside
	 * down (mirrorV). The source is recycled when a new bitmap replaces it; null when memory runs
	 * out.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree, boolean mirrorH, boolean mirrorV) {
		if (bitmap == null || (degree % 360 == 0 && !mirrorH && !mirrorV)) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// The bitmap is turned first, then mirrored in the turned frame.
		matrix.postRotate(degree);
		matrix.postScale(mirrorH ? -1 : 1, mirrorV ? -1 : 1);
		try {
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the source itself.
			if (result != bitmap) {
				bitmap.recycle();
			}
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Puts into out the largest rectangle with the bitmap's aspect ratio that fits in dst,
	 * centred in it.
	 */
	public static void fitRect(Bitmap bitmap, RectF dst, RectF out) {
		// For example, a 400 x 200 bitmap in 300 x 300 scales by 0.75 to 300 x 150, 75 from the
		// top.
		float scale = Math.min(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		float left = dst.left + (dst.width() - width) / 2;
		float top = dst.top + (dst.height() - height) / 2;
		out.set(left, top, left + width, top + height);
	}

	private static Bitmap decodeUri(Context context, Uri uri, int maxSide, boolean mutable) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeStream(context, uri, options);
			// Sizes stay at -1 when the stream cannot be decoded.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// The bounds pass used up its stream, so the picture is decoded from a new one.
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide);
			options.inJustDecodeBounds = false;
			options.inMutable = mutable;
			return decodeStream(context, uri, options);
		} catch (IOException | SecurityException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// A content resolver can return null instead of a stream.
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Twice the screen's longer side, e.g. 3840 on a 1080 x 1920 screen.
	 */
	private static int maxSide(Context context) {
		return 2 * Math.max(DimenUtils.getScreenWidth(context), DimenUtils.getScreenHeight(context));
	}

	/**
	 * The smallest power of two that brings both sides within maxSide; 1 for maxSide 0 (no
	 * limit). E.g. 4000 x 3000 within 3840 gives 2.
	 */
	private static int sampleSize(int width, int height, int maxSide) {
		int sample = 1;
		if (maxSide > 0) {
			// The check uses integer division. For example, 4000 x 3000 within 3840 stops at 2,
			// since 2000 and 1500 both fit.
			while (width / sample > maxSide || height / sample > maxSide) {
				sample *= 2;
			}
		}
		return sample;
	}
}
