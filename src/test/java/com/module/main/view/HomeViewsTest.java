/*
 * Draws two home screen views into bitmaps at fixed sizes and checks single pixels. The banner's
 * shadow area near the bottom must be fully transparent with no image and not transparent once an
 * image resource is set. A gradient tile with no colours set must show full red and full alpha at
 * its centre.
 */
package com.module.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import camera.photo.beauty.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home views that draw their own art: the banner's nine-patch shadow, the tiles' default gradient. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeViewsTest {

    /**
     * Measures with EXACTLY specs, lays out at the origin and draws the view onto a new ARGB_8888
     * bitmap of the same size.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void bannerDrawsItsShadowUnderARealImageOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeBannerShadowView banner = new HomeBannerShadowView(activity, null);
        // The bottom row of a 300-pixel-high view is 299. The sample at y = 294, in the middle
        // column, lies where the shadow is drawn.
        int bottom = 299;
        assertEquals(0, Color.alpha(draw(banner, 300, 300).getPixel(150, bottom - 5)));
        banner.setImageResource(R.drawable.icon_homepage_collage);
        assertNotEquals(0, Color.alpha(draw(banner, 300, 300).getPixel(150, bottom - 5)));
    }

    @Test
    public void tileWithoutColoursDrawsTheDefaultRedToOrangeGradient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap tile = draw(new RoundRectGradientView(activity), 200, 160);
        // The centre (100,80) of the 200x160 tile must have red at 255 and be fully opaque.
        int centre = tile.getPixel(100, 80);
        assertEquals(255, Color.red(centre));
        assertEquals(255, Color.alpha(centre));
    }
}
