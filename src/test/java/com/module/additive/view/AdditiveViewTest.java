/*
 * Exercises the sticker and text layer views: each gets a 200x200 picture and a layout and is then
 * driven by dispatched touches. The sticker tests place one sticker, a quarter of the width, so
 * its bounds start at 75,75 to 125,125 and its corner and edge handles sit at known points.
 * Results are read from the controller's selected item bounds, or from applyBitmap, which draws
 * the layers onto a fresh picture whose pixels are then checked. Native graphics mode makes those
 * pixels real.
 */
package com.module.additive.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.library.utils.DimenUtils;
import com.module.edit.bean.ResourceHolder;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.TextAdditiveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import camera.photo.beauty.editor.R;
import unnamed.StickerItem;
import unnamed.TextBean;

/** The sticker and text layers driven directly on a small picture, as the editor sets them up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdditiveViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void touch(AdditiveView view, int action, float x, float y) {
        // Dispatches through the view, so the view's own touch handling decides the outcome.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A 200x200 sticker view over a white picture, with the sticker placed at a quarter of its width in the middle. */
    private StickerAdditiveView withSticker(Bitmap sticker) {
        StickerAdditiveView view = new StickerAdditiveView(app);
        view.setImageBitmap(picture(Color.WHITE));
        view.layout(0, 0, 200, 200);
        // A centre at (0.5, 0.5) and a size of 0.25 of the 200 px width give a 50 px square from
        // 75 to 125.
        view.controller.addItem(new StickerItem(sticker), new unnamed.ItemPlacement(0.5f, 0.5f, 0, 0.25f));
        return view;
    }

    @Test
    public void stickerPlacedMovedAndDrawnLandsWherePlaced() {
        StickerAdditiveView view = new StickerAdditiveView(app);
        view.setImageBitmap(picture(Color.WHITE));
        view.layout(0, 0, 200, 200);
        ResourceHolder holder = new ResourceHolder();
        holder.resources = app.getResources();
        // The holder carries a drawable resource as the sticker image, and its name is what
        // getAllAddedStickerString later reports from.
        holder.id = R.drawable.bg_mosaic_style2;
        holder.resId = 50;
        holder.name = "editor.beauty.photo.res.sticker.lipsticks";
        view.onItemClick(null, 0, holder);
        assertTrue(view.hasItems());
        // Added through onItemClick, the sticker also lands centred as a 50 px square.
        assertEquals(new RectF(75, 75, 125, 125), view.controller.getSelectedItem().getBounds());

        // A drag on the selected sticker: the first move starts moving, the next one moves it.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 120, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 100);
        touch(view, MotionEvent.ACTION_UP, 140, 100);
        // It moved 40 px, the full distance from the down point at x 100 to x 140, although only
        // the second move moved it.
        assertEquals(new RectF(115, 75, 165, 125), view.controller.getSelectedItem().getBounds());
        // Reports the last dotted part of the pack name.
        assertEquals("lipsticks", view.getAllAddedStickerString());

        Bitmap out = view.applyBitmap(picture(Color.WHITE));
        int sticker = ((StickerItem) view.controller.getItems().get(0)).getBitmap().getPixel(5, 5);
        // Compared against a pixel of the sticker bitmap itself, so the drawn colour is checked
        // without knowing the drawable's look.
        assertEquals(sticker, out.getPixel(140, 100));
        // x 140 lies inside the moved sticker (115 to 165), while 100 is left of it and 170 is
        // right of it, so both stay white.
        assertEquals(Color.WHITE, out.getPixel(100, 100));
        assertEquals(Color.WHITE, out.getPixel(170, 100));
    }

    @Test
    public void deleteHandleRemovesTheSticker() {
        StickerAdditiveView view = withSticker(picture(Color.RED));
        // The delete handle sits on the top-left corner.
        touch(view, MotionEvent.ACTION_DOWN, 75, 75);
        touch(view, MotionEvent.ACTION_UP, 75, 75);
        // A tap on the delete handle removes the only sticker.
        assertFalse(view.hasItems());
    }

    /** The bottom handle dragged up past the top leaves the sticker at least 20dp high. */
    @Test
    public void bottomHandleDraggedPastTheTopKeepsTheLeastHeight() {
        StickerAdditiveView view = withSticker(picture(Color.RED));
        // The bottom edge handle sits in the middle of the bottom edge.
        touch(view, MotionEvent.ACTION_DOWN, 100, 125);
        // Drags the bottom handle in 5 px steps from 120 up to 40, well above the top edge at 75.
        for (int y = 120; y >= 40; y -= 5) {
            touch(view, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(view, MotionEvent.ACTION_UP, 100, 40);
        float height = view.controller.getSelectedItem().getBounds().height();
        // dp2px converts to pixels at the running density, so the bound holds at any density.
        assertTrue(String.valueOf(height), height >= DimenUtils.dp2px(app, 20));
    }

    @Test
    public void flipAndTransparencyHandlesChangeHowTheStickerDraws() {
        Bitmap half = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.RED);
        // Left half red and right half blue, so a horizontal flip puts blue on the left.
        for (int x = 25; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                half.setPixel(x, y, Color.BLUE);
            }
        }
        StickerAdditiveView view = withSticker(half);
        // Flip sits on the bottom-left corner, transparency on the top-right one.
        touch(view, MotionEvent.ACTION_DOWN, 75, 125);
        touch(view, MotionEvent.ACTION_UP, 75, 125);
        touch(view, MotionEvent.ACTION_DOWN, 125, 75);
        touch(view, MotionEvent.ACTION_UP, 125, 75);
        // Calls the transparency popup's seek bar callback directly with progress 40, with no
        // SeekBar, as if the user had moved it.
        view.popup.onProgressChanged(null, 40, true);

        Bitmap out = view.applyBitmap(picture(Color.WHITE));
        // x 85 lies in the sticker's left half, 75 to 100.
        int left = out.getPixel(85, 100);
        // All channels above 140 show the sticker blended with the white beneath it, and blue
        // above red shows that the flip brought the blue half left.
        assertTrue(Integer.toHexString(left), Color.blue(left) > 140 && Color.red(left) > 140 && Color.green(left) > 140);
        assertTrue(Color.blue(left) > Color.red(left));
    }

    @Test
    public void defaultTextIsDrawnIntoThePicture() {
        TextAdditiveView view = new TextAdditiveView(app);
        view.setImageBitmap(picture(Color.BLACK));
        view.layout(0, 0, 200, 200);
        // The text layer already holds a default text item before anything is added.
        TextBean text = view.getTextAdditiveBean();
        assertEquals("Enter text here", text.getText());
        text.setColor(Color.RED);

        Bitmap out = view.applyBitmap(picture(Color.BLACK));
        RectF bounds = text.getBounds();
        int changed = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (out.getPixel(x, y) != Color.BLACK) {
                    changed++;
                    // Every changed pixel must lie within the text's bounds, so the text is drawn
                    // nowhere else.
                    assertTrue(x + "," + y, bounds.contains(x, y));
                }
            }
        }
        // More than 50 changed pixels shows that the text was actually drawn.
        assertTrue(changed > 50);
    }

    @Test
    public void secondTapOnTheTextEditsIt() {
        // Uses an activity context and a content view, because the text editor appears as a window
        // added through the activity's window manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextAdditiveView view = new TextAdditiveView(activity);
        view.setImageBitmap(picture(Color.BLACK));
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        view.layout(0, 0, 200, 200);
        TextBean text = view.getTextAdditiveBean();
        // The default text's width, kept to compare with the shorter text afterwards.
        float width = text.getBounds().width();
        // Off the middle, where the edge handles of the thin text frame lie.
        touch(view, MotionEvent.ACTION_DOWN, 70, 100);
        touch(view, MotionEvent.ACTION_UP, 70, 100);
        // Idles so that the editor window posted by the tap has been added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The window added most recently is the text editor.
        View editor = windows.getViews().get(windows.getViews().size() - 1);
        EditText edit = editor.findViewById(R.id.edit_text);
        assertEquals("Enter text here", edit.getText().toString());
        edit.setText("Hi");
        editor.findViewById(R.id.confirm).performClick();
        assertEquals("Hi", text.getText());
        // "Hi" is shorter than the default text, so the bounds narrow.
        assertTrue(text.getBounds().width() < width);
    }
}
