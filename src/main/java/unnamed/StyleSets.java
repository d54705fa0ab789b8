/*
 * Adds to a caller's ArraySet the ad styles that can take one decoration on one side of a view.
 * Each public method pairs a side (top, bottom, left, right, center, corner, full, round) with a
 * decoration and adds the native styles. The radius methods add the banner styles as well. The
 * methods only add, so calling several on one set gives their union, with each style held once.
 * Not every side has every decoration: background, for instance, exists only for the top.
 */
package unnamed;

import android.support.v4.util.ArraySet;

import com.st.adsdk.AdStyle;

/**
 * The ad styles that can take a view decoration of a style rule. Border, background, shadow and outline are
 * drawn on the layout the app fills itself, so only native styles take them; a radius also clips a banner
 * view, so banners take it too.
 */
public class StyleSets {
    /**
     * The four native styles, which every add method puts into the set.
     */
    private static final AdStyle[] NATIVE = {AdStyle.fb_native, AdStyle.mopub_native, AdStyle.applovin_native, AdStyle.mtg_native};
    /**
     * The four banner styles, added only by the radius methods.
     */
    private static final AdStyle[] BANNER = {AdStyle.fb_banner, AdStyle.admob_banner, AdStyle.mopub_banner, AdStyle.applovin_banner};

    /**
     * Adds each style in array order. The set keeps a style it already holds only once, so two
     * methods called on one set add the native styles a single time.
     */
    private static void add(ArraySet<AdStyle> result, AdStyle[] styles) {
        for (AdStyle style : styles) {
            result.add(style);
        }
    }

    public static void addTopBorder(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addTopBackground(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addTopShadow(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    /**
     * On an empty set this leaves eight styles, the four native ones and the four banner ones.
     */
    public static void addTopRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    public static void addTopOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addBottomBorder(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addBottomShadow(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addBottomRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    public static void addBottomOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addLeftBorder(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addLeftShadow(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addLeftOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addLeftRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    public static void addRightOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addRightRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    public static void addCenterOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addCornerBorder(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addCornerShadow(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addCornerRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    public static void addCornerOutline(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addFullShadow(ArraySet<AdStyle> result) {
        add(result, NATIVE);
    }

    public static void addFullRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }

    /**
     * Adds the same styles as addCornerRadius, since roundIds and cornerIds in StyleIds list the
     * same four corners.
     */
    public static void addRoundRadius(ArraySet<AdStyle> result) {
        add(result, NATIVE);
        add(result, BANNER);
    }
}
