/*
 * Draws a text item. Its content size is measured at BASE_TEXT_SIZE, and draw rescales the font so
 * the text fills the bounds' width, then applies the item's rotation, scale and alpha. Subclasses
 * supply getText, which is read on every measure and draw. When the item is selected, the frame
 * and handle icons are drawn after the scale is undone but inside the rotation. The icons are
 * loaded on the first selected draw and kept after that.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.AppApplication;

/**
 * A text item: its text is drawn to fill its bounds' width, rotated, scaled (flipped) and faded
 * like a sticker. Selected, it draws its frame and corner handles itself.
 */
public abstract class TextItem extends AdditiveItem {
    /** The size the text is measured at; drawing scales it to the bounds. */
    protected static final float BASE_TEXT_SIZE = 64f;

    /**
     * Stays at BASE_TEXT_SIZE. draw works on a copy, so the per-draw size and alpha never change
     * the paint used for measuring.
     */
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable[] handleIcons;

    protected TextItem() {
        textPaint.setTextSize(BASE_TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xCCFFFFFF);
        // A 1.33 dp stroke, converted to pixels with the application context.
        framePaint.setStrokeWidth(DimenUtils.dp2px(AppApplication.getAppContext(), 1.33f));
    }

    public abstract String getText();

    @Override
    public int getContentWidth() {
        // The width is at least 1, so the size ratio in draw never divides by zero for empty text.
        return Math.max(1, (int) Math.ceil(textPaint.measureText(getText())));
    }

    @Override
    public int getContentHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
    }

    /**
     * Draws the item on a canvas whose origin is viewRect's top-left, clipped to clip (when not
     * null); selected also draws the frame and the handles.
     */
    public void draw(Canvas canvas, Rect viewRect, RectF clip, boolean selected) {
        RectF bounds = new RectF(getBounds());
        // Moves the bounds into the canvas's coordinates, whose origin is viewRect's top-left.
        bounds.offset(-viewRect.left, -viewRect.top);
        int saved = canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.rotate(getRotation(), bounds.centerX(), bounds.centerY());
        int textSaved = canvas.save();
        canvas.scale(getScaleX(), getScaleY(), bounds.centerX(), bounds.centerY());
        Paint paint = new Paint(textPaint);
        // Example: bounds 128 px wide, with text measured 64 px wide at size 64, give size 128, so
        // the text spans the bounds' width.
        paint.setTextSize(BASE_TEXT_SIZE * bounds.width() / getContentWidth());
        // Scales the text colour's own alpha by the item alpha instead of replacing it.
        paint.setAlpha((int) (255 * getAlpha() * Color.alpha(textPaint.getColor()) / 255));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically by placing the baseline half of ascent plus descent below
        // the bounds' centre.
        float baseline = bounds.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(getText(), bounds.left, baseline, paint);
        // Undoes only the scale and keeps the rotation, so the frame and handles turn with the
        // text but are never mirrored or stretched.
        canvas.restoreToCount(textSaved);
        if (selected) {
            canvas.drawRect(bounds, framePaint);
            if (handleIcons == null) {
                android.content.res.Resources res = AppApplication.getAppContext().getResources();
                handleIcons = new Drawable[]{res.getDrawable(R.drawable.icon_frame_drag),
                        res.getDrawable(R.drawable.icon_frame_delete),
                        res.getDrawable(R.drawable.icon_frame_transparency),
                        res.getDrawable(R.drawable.icon_frame_symmetry)};
            }
            // Index i here matches handleIcons[i]: scale with drag, delete with delete, copy with
            // transparency, flip with symmetry.
            RectF[] handles = {getScaleHandle(), getDeleteHandle(), getCopyHandle(), getFlipHandle()};
            for (int i = 0; i < handles.length; i++) {
                // An empty handle rectangle means that handle is not shown, so its icon is not
                // drawn.
                if (handles[i].isEmpty()) {
                    continue;
                }
                // Handle rectangles share the coordinates of getBounds, so they take the same
                // viewRect offset as the bounds.
                handleIcons[i].setBounds((int) (handles[i].left - viewRect.left), (int) (handles[i].top - viewRect.top),
                        (int) (handles[i].right - viewRect.left), (int) (handles[i].bottom - viewRect.top));
                handleIcons[i].draw(canvas);
            }
        }
        // Restoring to the first save also drops the clip and the rotation, leaving the canvas as
        // the caller passed it.
        canvas.restoreToCount(saved);
    }
}
