/*
 * Shows one rounded image inside this layout, inset by fixed margins, and draws a nine-patch
 * shadow in the strip left below it once a real image is set. Until setImageBitmap or
 * setImageResource runs, the child shows a default icon centered on a grey background and no
 * shadow is drawn. Either setter clears the background, switches to center-crop and turns the
 * shadow on.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.AppApplication;

public class HomeBannerShadowView extends RelativeLayout {

    /**
     * These static insets are converted once from the application context; the 31.3 dp bottom
     * inset is the band the shadow occupies.
     */
    private static final int paddingLeft = DimenUtils.dp2px(AppApplication.getAppContext(), 10);
    private static final int paddingRight = DimenUtils.dp2px(AppApplication.getAppContext(), 10);
    private static final int paddingTop = DimenUtils.dp2px(AppApplication.getAppContext(), 0);
    private static final int paddingBottom = DimenUtils.dp2px(AppApplication.getAppContext(), 31.3f);

    private Bitmap shadowBitmap;

    private RoundImageView imageView;

    private int imageRadius = 0;

    private boolean hasImage = false;

    private RectF bounds = new RectF();

    public HomeBannerShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        imageView = new RoundImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(0xFFE5E5E5);
        imageView.setImageResource(R.drawable.icon_photo_default);
        imageView.setRadius(imageRadius);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = paddingLeft;
        params.topMargin = paddingTop;
        params.rightMargin = paddingRight;
        params.bottomMargin = paddingBottom;
        // MATCH_PARENT with these margins makes the image fill the view minus the insets, leaving
        // the bottom band free for the shadow.
        addView(imageView, params);

        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_banner_shadow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (hasImage) {
            // The shadow spans the image's width and the whole bottom inset. In a 1000 x 500 px
            // view with side insets of 30 px and a bottom inset of 94 px, bounds become (30, 406,
            // 970, 500).
            bounds.set(paddingLeft, getHeight() - paddingBottom, getWidth() - paddingRight,
                       getHeight());
            NinePatch patch = new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null);
            // Drawn before super.dispatchDraw, so the shadow lies under the children.
            patch.draw(canvas, bounds);
        }
        super.dispatchDraw(canvas);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setBackgroundColor(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);

        hasImage = true;
        invalidate();
    }

    public void setImageResource(int resId) {
        imageView.setBackgroundColor(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resId);

        hasImage = true;
        invalidate();
    }

    public void setImageRadius(int radius) {
        imageRadius = radius;
        imageView.setRadius(imageRadius);
        // The radius is forwarded to the child; only the field remembers it here.
        invalidate();
    }

}
