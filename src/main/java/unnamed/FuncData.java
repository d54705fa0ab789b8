/*
 * Static tables describing the home-screen function tiles. Each FuncItem pairs an int type code
 * with a title string, an icon drawable and a two-entry start and end color pair. The two public
 * arrays hold the same six tiles; alternateHomeFunctions differs only in moving the gallery tile
 * from fourth to last place. Color pairs are shared by reference, so changing an entry of one pair
 * changes it for every item in both arrays that uses it.
 */
package unnamed;

import camera.photo.beauty.editor.R;

public class FuncData
{
    private static int[] editGradientColors = new int[]{
        R.color.main_fun_edit_start_color,
        R.color.main_fun_edit_end_color,
    };
    private static int[] stickerGradientColors = new int[]{
        R.color.main_fun_sticker_start_color,
        R.color.main_fun_sticker_end_color,
    };
    private static int[] filterGradientColors = new int[]{
        R.color.main_fun_filter_start_color,
        R.color.main_fun_filter_end_color,
    };
    private static int[] galleryGradientColors = new int[]{
        R.color.main_fun_gallery_start_color,
        R.color.main_fun_gallery_end_color,
    };
    private static int[] beautyGradientColors = new int[]{
        R.color.main_fun_beauty_start_color,
        R.color.main_fun_beauty_end_color,
    };
    private static int[] sixGradientColors = new int[]{
        R.color.main_fun_6_start_color,
        R.color.main_fun_6_end_color
    };

    /**
     * Color pairs do not follow the tile names: collage uses the edit colors, edit the sticker
     * colors, template the filter colors, gallery the sixth pair and effect the gallery colors.
     */
    public static FuncData.FuncItem[] homeFunctions = new FuncData.FuncItem[]{
        new FuncData.FuncItem(2, R.string.main_func_collage, R.drawable.icon_homepage_collage, editGradientColors),
        new FuncData.FuncItem(0, R.string.main_func_edit, R.drawable.icon_homepage_edit, stickerGradientColors),
        new FuncData.FuncItem(7, R.string.main_func_template, R.drawable.icon_homepage_template, filterGradientColors),
        new FuncData.FuncItem(3, R.string.main_func_gallery, R.drawable.icon_homepage_gallery, sixGradientColors),
        new FuncData.FuncItem(6, R.string.main_func_effect, R.drawable.icon_homepage_shop, galleryGradientColors),
        new FuncData.FuncItem(4, R.string.main_func_beauty, R.drawable.icon_homepage_body, beautyGradientColors),
    };
    public static FuncData.FuncItem[] alternateHomeFunctions = new FuncData.FuncItem[]{
        new FuncData.FuncItem(2, R.string.main_func_collage, R.drawable.icon_homepage_collage, editGradientColors),
        new FuncData.FuncItem(0, R.string.main_func_edit, R.drawable.icon_homepage_edit, stickerGradientColors),
        new FuncData.FuncItem(7, R.string.main_func_template, R.drawable.icon_homepage_template, filterGradientColors),
        new FuncData.FuncItem(6, R.string.main_func_effect, R.drawable.icon_homepage_shop, galleryGradientColors),
        new FuncData.FuncItem(4, R.string.main_func_beauty, R.drawable.icon_homepage_body, beautyGradientColors),
        new FuncData.FuncItem(3, R.string.main_func_gallery, R.drawable.icon_homepage_gallery, sixGradientColors),
    };

    public static class FuncItem
    {
        public int type;
        public int iconResId;
        public int titleResId;
        public int[] gradientColors;
        public boolean isNew;
        /**
         * The constructor sets neither isNew nor placeholderType, so they start as false and zero.
         */
        public int placeholderType;

        public FuncItem(int type, int titleResId, int iconResId, int[] gradientColors) {
            this.type = type;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.gradientColors = gradientColors;
        }

        /**
         * True only when placeholderType is non-zero and there are no colors; none of the items in
         * the tables above qualifies, since each has colors and a zero placeholderType.
         */
        public boolean isPlaceholder()
        {
            return this.placeholderType != 0 && this.gradientColors == null;
        }
    }
}
