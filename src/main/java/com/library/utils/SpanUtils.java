/*
 * Appends text to one SpannableStringBuilder and remembers where the last piece began, so each
 * style call wraps exactly that piece. Calls chain as append, then any setters, then append again.
 * create() hands back the builder itself.
 */
package com.library.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the last appended piece. It is 0 before any append, so a setter called first spans
     * the empty range 0 to 0.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** The size of the last piece, in pixels. */
    public SpanUtils setFontSize(int size) {
        return span(new AbsoluteSizeSpan(size));
    }

    public SpanUtils setTypeface(final Typeface typeface) {
        // A metric-affecting span, so the typeface applies both when the text is measured and when
        // it is drawn.
        return span(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                apply(paint);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                apply(paint);
            }

            private void apply(Paint paint) {
                paint.setTypeface(typeface);
            }
        });
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils span(Object span) {
        // Exclusive at both ends, so text appended later is not pulled into this span.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
