/*
 * Loads a bitmap in two hops: decoding runs through ThreadUtils.executeParallel, then the result
 * goes back through runOnMainThread. There it reaches onSuccess, or onFailure when decoding gave
 * null. When both target sides are given, a bounds-only pass first picks a power-of-two sample
 * size so the decoded bitmap is not much larger than needed.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.library.utils.ThreadUtils;

/**
 * Decodes drawables of a resource pack (its own Resources) off the main thread and hands the bitmap
 * back on the main thread.
 */
public class BitmapLoader {

    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /** Decodes at full size. */
    public static void load(Callback callback, Resources resources, int id) {
        load(callback, resources, id, 0, 0);
    }

    /** Decodes no larger than needed for width x height (0 = any) and shows it in the view. */
    public static void load(final ImageView imageView, Resources resources, int id, int width, int height) {
        // Failure does nothing, so the view keeps whatever it showed before.
        load(new Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure() {
            }
        }, resources, id, width, height);
    }

    private static void load(final Callback callback, final Resources resources, final int id, final int width, final int height) {
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(resources, id, width, height);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode reaches the callback only as null, so onFailure carries
                        // no cause.
                        if (bitmap != null) {
                            callback.onSuccess(bitmap);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(Resources resources, int id, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A size is applied only when both sides are positive; otherwise the resource is
            // decoded at full size.
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, id, options);
                int sample = 1;
                // Doubles the sample while halving again still meets both sides. For a 4000x3000
                // image and a 1000x700 target, sample becomes 2, then 4 (1000x750); 8 would give
                // 500 wide, so it stops at 4, never below the target.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeResource(resources, id, options);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
