package unnamed;

import android.graphics.Typeface;

/**
 * The text item of the text tool: its text, typeface and colour.
 */
public class TextBean extends TextItem {
    private String text;

    public TextBean(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The text's width at the measuring size, in pixels. */
    public float getTextWidth() {
        // Width is measured at the paint's current size. Empty text gives 0 here, while
        // getContentWidth gives at least 1.
        return textPaint.measureText(text);
    }

    /**
     * The typeface changes the measured content size, and with it how drawing scales the text.
     */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setColor(int color) {
        textPaint.setColor(color);
    }
}
