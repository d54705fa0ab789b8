/*
 * Collects subtitle text style attributes together with selector conditions (language, region,
 * roles, codecs) and scores how well a requested selection meets those conditions. Tri-state flags
 * tell an unspecified style apart from one explicitly on or off, and the two colors carry separate
 * set flags so their getters can reject reads of undefined values. The constructor runs reset to
 * start from the defaults.
 */
package unnamed;

import android.text.Layout;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 字幕内容构建
 */

final class TextStyleBuilder {

    private String language;
    private String region;
    private List<String> roles;
    private String fontFamily;
    private String codecs;
    private int backgroundColor;
    private int fontColor;
    private int edgeColor;
    private boolean backgroundColorSet;
    private boolean fontColorSet;
    /**
     * bold, italic, underline and lineThrough are tri-state: UNSPECIFIED (-1), modeIsUnSet (0) or
     * modeIsSet (1).
     */
    private int bold;
    private int italic;
    private int underline;
    private Layout.Alignment textAlignment;
    private float textSize;
    private int lineThrough;

    public TextStyleBuilder() {
        reset();
    }

    public void reset() {
        language = "";
        region = "";
        roles = Collections.emptyList();
        codecs = "";
        fontFamily = null;
        fontColorSet = false;
        backgroundColorSet = false;
        lineThrough = UNSPECIFIED;
        bold = UNSPECIFIED;
        italic = UNSPECIFIED;
        underline = UNSPECIFIED;
        edgeColor = UNSPECIFIED;
        textAlignment = null;
    }

    //--------- The style conditions --------

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRoles(String[] roles) {
        // Arrays.asList wraps the array, so roles must not be null, and later edits to the array
        // show through.
        this.roles = Arrays.asList(roles);
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    /**
     * Returns a match score for the given selection parameters, or 0 if they don't match.
     */
    public int matchScore(String selectedLanguage, String selectedRegion,
                          String[] selectedRoles, String selectedCodecs) {
        // With no conditions, the style matches only a selection with an empty region, scoring 1;
        // selectedRegion must then be non-null.
        if (language.isEmpty() && region.isEmpty() && roles.isEmpty() && codecs.isEmpty()) {
            return selectedRegion.isEmpty() ? 1 : 0;
        }
        int selectionScore = 0;
        // Weights: language adds 1<<30, region 2, codecs 4, and each required role 4. An empty
        // condition is skipped, and a non-empty one that differs fails the match. Example:
        // language "en" and region "US" both match, codecs are empty and one required role is
        // present, giving 1073741824 + 2 + 4 = 1073741830.
        selectionScore = matchField(selectionScore, language, selectedLanguage, 1 << 30);
        selectionScore = matchField(selectionScore, region, selectedRegion, 1 << 1);
        selectionScore = matchField(selectionScore, codecs, selectedCodecs, 1 << 2);
        // Every required role must appear among the selected ones; failure returns NO_VALUE (0),
        // the same result as no match.
        if (selectionScore == NO_MATCH || !Arrays.asList(selectedRoles).containsAll(roles)) {
            return NO_VALUE;
        }
        selectionScore += roles.size() * 4;

        return selectionScore;
    }

    /**
     * Returns the italic (1) and underline (2) flags OR'd together, or -1 if neither is specified.
     */
    public int getStyleFlags() {
        // Example: italic set and underline unset gives 1, and both set gives 3; one specified
        // flag is enough to avoid -1.
        if (italic == UNSPECIFIED && underline == UNSPECIFIED) {
            return -1;
        }
        return (italic == modeIsSet ? 1 : 0) | (underline == modeIsSet ? 2 : 0);
    }

    public boolean isLineThrough() {
        return lineThrough == modeIsSet;
    }

    public boolean isBold() {
        return bold == modeIsSet;
    }

    public TextStyleBuilder setBold(boolean bold) {
        // false stores modeIsUnSet, not UNSPECIFIED, so the flag counts as explicitly off.
        this.bold = bold ? modeIsSet : modeIsUnSet;
        return this;
    }

    public TextStyleBuilder setItalic(boolean italic) {
        this.italic = italic ? modeIsSet : modeIsUnSet;
        return this;
    }

    public TextStyleBuilder setUnderline(boolean underline) {
        this.underline = underline ? modeIsSet : modeIsUnSet;
        return this;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public TextStyleBuilder setFontFamily(String fontFamily) {
        // Stored lower-cased through ExoPlayer's locale-independent Util.toLowerInvariant.
        this.fontFamily = Util.toLowerInvariant(fontFamily);
        return this;
    }

    public int getFontColor() {
        // Throws until setFontColor is called, so check isFontColorSet first; reset clears the
        // flag but keeps the old value.
        if (!fontColorSet) {
            throw new IllegalStateException("Font color not defined");
        }
        return fontColor;
    }

    public TextStyleBuilder setFontColor(int color) {
        fontColor = color;
        fontColorSet = true;
        return this;
    }

    public boolean isFontColorSet() {
        return fontColorSet;
    }

    public int getBackgroundColor() {
        if (!backgroundColorSet) {
            throw new IllegalStateException("Background color not defined.");
        }
        return backgroundColor;
    }

    public TextStyleBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundColorSet = true;
        return this;
    }

    public Layout.Alignment getTextAlignment() {
        return textAlignment;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public boolean isBackgroundColorSet() {
        return backgroundColorSet;
    }

    public float getTextSize() {
        return textSize;
    }


    private static int matchField(int score, String field, String selection,
                                  int bitField) {
        // Once a field fails, NO_MATCH (-1) passes through the remaining calls unchanged; an empty
        // field leaves the score as it is.
        if (field.isEmpty() || score == NO_MATCH) {
            return score;
        }
        if (field.equals(selection)) {
            return score + bitField;
        } else {
            return NO_MATCH;
        }
    }

    protected static final int UNSPECIFIED = -1;
    private static final int NO_MATCH = -1;
    private static final int NO_VALUE = 0;
    private static final int modeIsSet = 1;
    private static final int modeIsUnSet = 0;

}
