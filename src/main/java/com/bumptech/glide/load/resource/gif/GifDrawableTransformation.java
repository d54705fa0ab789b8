/*
 * Applies a bitmap transformation to an animated GIF by running it once on the first frame, then
 * passing both the transformation and its output to the drawable through setFrameTransformation.
 * The same resource object it was given is returned, and its id is the wrapped transformation's
 * id.
 */
package com.bumptech.glide.load.resource.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GifDrawableTransformation implements Transformation<GifDrawable> {
    private final Transformation<Bitmap> bitmapTransformation;
    private final BitmapPool bitmapPool;

    public GifDrawableTransformation(Transformation<Bitmap> wrapped, BitmapPool bitmapPool) {
        this.bitmapTransformation = wrapped;
        this.bitmapPool = bitmapPool;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resource<GifDrawable> transform(Resource<GifDrawable> resource, int outWidth, int outHeight) {
        GifDrawable gifDrawable = resource.get();
        Bitmap firstBitmap = resource.get().getFirstFrame();
        Resource<Bitmap> bitmapResource = new BitmapResource(firstBitmap, bitmapPool);

        Resource<Bitmap> transformed = bitmapTransformation.transform(bitmapResource, outWidth, outHeight);
        // The temporary wrapper is recycled only when the transformation produced a different
        // resource, since recycling the returned one would free the bitmap that is read just
        // below.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }

        Bitmap bitmapTransformed = transformed.get();
        gifDrawable.setFrameTransformation(bitmapTransformation, bitmapTransformed);
        return resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return bitmapTransformation.getId();
    }
}
