/*
 * Keeps the ImageView itself on the MATRIX scale type and hands the requested scale type to a
 * PhotoViewAttacher. The view calls the attacher's update() whenever the picture or the view's
 * bounds change. Scale types requested while ImageView's constructor runs are held in
 * pendingScaleType and passed on once the attacher exists. On Android P and later, uris are
 * decoded with ImageDecoder so that animated pictures can be started.
 */
package com.library.photoview;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user zooms with two fingers or a double tap and pans with one
 * finger; the scale type sets the picture's place at zoom 1. The touch work is the attacher's.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;
    /**
     * Set only during the superclass constructor. It has no initialiser, so its value survives
     * until the constructor body below reads it.
     */
    private ScaleType pendingScaleType;
    private boolean decodeGif;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
        // The view's own scale type stays MATRIX from here on; the requested one lives in the
        // attacher, which getScaleType and setScaleType both go to.
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public ScaleType getScaleType() {
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            // Called by ImageView's constructor, before the attacher exists.
            pendingScaleType = scaleType;
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    /**
     * With decoding on, a picture set by uri that is animated (a GIF) plays.
     */
    public void setDecodeGif(boolean decodeGif) {
        this.decodeGif = decodeGif;
        // Starts an animated drawable that is already shown, for a picture set before decoding was
        // turned on.
        if (decodeGif && getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).start();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(getContext().getContentResolver(), uri));
                // setImageDrawable already calls update(), so the return below skips the fallback
                // path and its second update.
                setImageDrawable(drawable);
                if (decodeGif && drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
                return;
            } catch (Exception e) {
                // Falls back to ImageView's own decoding.
            }
        }
        super.setImageURI(uri);
        update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Only a real change of bounds makes the attacher recompute.
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            update();
        }
        return changed;
    }

    /**
     * The attacher is null while ImageView's constructor runs, so image and frame calls made then
     * do not reach it.
     */
    private void update() {
        if (attacher != null) {
            attacher.update();
        }
    }
}
