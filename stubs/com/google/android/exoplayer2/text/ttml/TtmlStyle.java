// Stand-in for ExoPlayer's TtmlStyle (ExoPlayer is not served): the style of a TTML region or span, read by
// unnamed/SpanUtils2; inherit() takes over what the other style sets and this one leaves unset.
package com.google.android.exoplayer2.text.ttml;

import android.text.Layout;

/**
 * There are no setters, unlike ExoPlayer's TtmlStyle, so every value stays unset: getStyle and
 * getFontSizeUnit give -1, and the other getters give false, 0 or null.
 */
public final class TtmlStyle {
    private static final int UNSPECIFIED = -1;

    private String fontFamily;
    private int fontColor;
    private boolean hasFontColor;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    private int linethrough = UNSPECIFIED;
    private int underline = UNSPECIFIED;
    private int bold = UNSPECIFIED;
    private int italic = UNSPECIFIED;
    private int fontSizeUnit = UNSPECIFIED;
    private float fontSize;
    private Layout.Alignment textAlign;

    /** A typeface style (android.graphics.Typeface's NORMAL, BOLD, ITALIC, BOLD_ITALIC), or -1 when unset. */
    public int getStyle() {
        if (bold == UNSPECIFIED && italic == UNSPECIFIED) {
            return UNSPECIFIED;
        }
        return (bold == 1 ? 1 : 0) | (italic == 1 ? 2 : 0);
    }

    public boolean isLinethrough() {
        return linethrough == 1;
    }

    public boolean isUnderline() {
        return underline == 1;
    }

    public boolean hasFontColor() {
        return hasFontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public boolean hasBackgroundColor() {
        return hasBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public int getFontSizeUnit() {
        return fontSizeUnit;
    }

    public float getFontSize() {
        return fontSize;
    }

    /** Takes over each value that the other style sets and this one does not; a null style changes nothing. */
    public TtmlStyle inherit(TtmlStyle other) {
        if (other == null) {
            return this;
        }
        if (!hasFontColor && other.hasFontColor) {
            fontColor = other.fontColor;
            hasFontColor = true;
        }
        if (!hasBackgroundColor && other.hasBackgroundColor) {
            backgroundColor = other.backgroundColor;
            hasBackgroundColor = true;
        }
        if (fontFamily == null) {
            fontFamily = other.fontFamily;
        }
        if (linethrough == UNSPECIFIED) {
            linethrough = other.linethrough;
        }
        if (underline == UNSPECIFIED) {
            underline = other.underline;
        }
        if (bold == UNSPECIFIED) {
            bold = other.bold;
        }
        if (italic == UNSPECIFIED) {
            italic = other.italic;
        }
        if (fontSizeUnit == UNSPECIFIED) {
            fontSizeUnit = other.fontSizeUnit;
            fontSize = other.fontSize;
        }
        if (textAlign == null) {
            textAlign = other.textAlign;
        }
        return this;
    }
}
