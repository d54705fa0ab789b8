/*
 * Helpers for turning styled TTML text into Android spans. resolveStyle merges the styles named by
 * a node's tags into the inherited style. applySpans turns a resolved TtmlStyle into spans over
 * one character range. The two text helpers end a block with a newline and collapse whitespace.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.google.android.exoplayer2.text.ttml.TtmlStyle;

import java.util.Map;

final class SpanUtils2 {

    public static TtmlStyle resolveStyle(TtmlStyle spanChild, String[] tags, Map<String, TtmlStyle> spanInfoMap) {
        // With both inputs null, or with spanChild null and an empty tags array, spanChild is
        // returned as null.
        if (spanChild != null || tags != null) {
            if (spanChild == null && tags.length == 1) {
                // Nothing inherited: use the style of the single tag.
                spanChild = spanInfoMap.get(tags[0]);
            } else if (spanChild == null && tags.length > 1) {
                // Nothing inherited: combine the styles of all tags into a new node.
                spanChild = new TtmlStyle();
                for (String tag: tags) {
                    spanChild.inherit(spanInfoMap.get(tag));
                }
            } else if (spanChild != null && tags != null && tags.length == 1) {
                // Merge the single tag's style into the inherited one.
                final TtmlStyle tagSpanInfo = spanInfoMap.get(tags[0]);
                // This branch keeps inherit's return value, while the multi-tag branches ignore it
                // and keep using spanChild itself.
                spanChild = spanChild.inherit(tagSpanInfo);

            } else if (spanChild != null && tags != null && tags.length > 1) {
                // Merge each tag's style into the inherited one.
                for (String tag: tags) {
                    final TtmlStyle spanInfo = spanInfoMap.get(tag);
                    spanChild.inherit(spanInfo);
                }
            }
        }

        return spanChild;
    }

    public static void applySpans(SpannableStringBuilder ssb, int start, int end, TtmlStyle info) {
        // -1 means no style was set; any other value is passed as the StyleSpan style.
        if (info.getStyle() != -1) {
            // EXCLUSIVE_EXCLUSIVE means text inserted later at either end of the range is not
            // covered by the span.
            ssb.setSpan(
                    new StyleSpan(info.getStyle()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.isLinethrough()) {
            ssb.setSpan(
                    new StrikethroughSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.isUnderline()) {
            ssb.setSpan(
                    new UnderlineSpan(),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.hasFontColor()) {
            ssb.setSpan(
                    new ForegroundColorSpan(info.getFontColor()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.hasBackgroundColor()) {
            ssb.setSpan(
                    new BackgroundColorSpan(info.getBackgroundColor()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.getFontFamily() != null) {
            ssb.setSpan(
                    new TypefaceSpan(info.getFontFamily()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.getTextAlign() != null) {
            ssb.setSpan(
                    new AlignmentSpan.Standard(info.getTextAlign()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Unit 1 gives an absolute size in dip, unit 2 a relative multiplier, and unit 3 a
        // percentage, so a size of 150 becomes 1.5. Any other unit adds no size span.
        switch (info.getFontSizeUnit()) {
            case 1:
                // The cast truncates, so a size of 12.7 becomes 12 dip.
                ssb.setSpan(
                        new AbsoluteSizeSpan((int) info.getFontSize(), true),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case 2:
                ssb.setSpan(
                        new RelativeSizeSpan(info.getFontSize()),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                ssb.setSpan(
                        new RelativeSizeSpan(info.getFontSize() / 100.0F),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            default:
                break;
        }
    }

    static void ensureTrailingNewline(SpannableStringBuilder ssb) {
        int lastCharOffset = ssb.length() - 1;
        // Trailing spaces are skipped. "ab  " ends on 'b', so a newline is appended after the
        // spaces. "ab\n " already ends in a newline, and empty or all-space text gets nothing.
        while (lastCharOffset >= 0 && ssb.charAt(lastCharOffset) == ' ') {
            lastCharOffset--;
        }
        if (lastCharOffset >= 0 && ssb.charAt(lastCharOffset) != '\n') {
            ssb.append('\n');
        }
    }

    static String normalizeWhitespace(String html) {
        // The order matters: CRLF becomes LF, spaces around each newline are removed, newlines
        // become spaces, then runs of spaces, tabs, VT, FF and CR collapse to one space. Example:
        // "a \r\n  b\t\tc" becomes "a\nb\t\tc", then "a b\t\tc", then "a b c".
        return html.replaceAll("\r\n", "\n")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n", " ")
                .replaceAll("[ \t\\x0B\f\r]+", " ");
    }

}
