/*
 * Describes an aspect ratio as a width/height float with a display label and an icon resource. It
 * keeps six presets in a fixed order and cycles through them with nextRatio. Equality compares all
 * three fields, so an equal instance that did not come from the preset array is still matched.
 */
package com.module.collage.bean;

import android.text.TextUtils;

import camera.photo.beauty.editor.R;

/**
 * 长宽比
 */

public class CropRatio {

    public float ratio;
    public String label;
    public int iconResId;

    public CropRatio(float ratio, String label, int iconResId) {
        this.ratio = ratio;
        this.label = label;
        this.iconResId = iconResId;
    }

    public static class CropRatioPresets {
        public static final CropRatio square = new CropRatio(1f, "1:1", R.drawable.icon_cutting_1to1);
        public static final CropRatio fourByThree = new CropRatio(4f / 3f, "4:3", R.drawable.icon_cutting_4to3);
        public static final CropRatio threeByFour = new CropRatio(3f / 4f, "3:4", R.drawable.icon_cutting_3to4);
        public static final CropRatio fourByFive = new CropRatio(4f / 5f, "4:5", R.drawable.icon_cutting_4to5);
        public static final CropRatio sixteenByNine = new CropRatio(16f / 9f, "16:9", R.drawable.icon_cutting_16to9);
        public static final CropRatio nineBySixteen = new CropRatio(9f / 16f, "9:16", R.drawable.icon_cutting_9to16);


        public static final CropRatio[] ratios = new CropRatio[]{
                square,
                fourByThree,
                threeByFour,
                fourByFive,
                sixteenByNine,
                nineBySixteen,
        };

    }

    /**
     * Returns the preset after the given one and wraps to square. Null gives square; fourByThree
     * (index 1) gives threeByFour; nineBySixteen (index 5) moves to 6, which is out of range, so
     * square. A ratio not in the list leaves index -1, which becomes 0, so square as well.
     */
    public static CropRatio nextRatio(CropRatio ratio) {
        if (ratio == null) {
            return CropRatioPresets.square;
        }
        int index = -1;
        for (int i = 0; i < CropRatioPresets.ratios.length; i++) {
            if (CropRatioPresets.ratios[i].equals(ratio)) {
                index = i;
            }
        }
        index++;
        if (index >= 0 && index <= CropRatioPresets.ratios.length - 1) {
            return CropRatioPresets.ratios[index];
        } else {
            return CropRatioPresets.square;
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CropRatio)) {
            return false;
        }
        CropRatio cropRatio = (CropRatio) obj;
        // The ratio is compared with exact float equality, so only bit-identical values match.
        return cropRatio.iconResId == this.iconResId
                && cropRatio.ratio == this.ratio
                && TextUtils.equals(cropRatio.label, this.label);
    }

}
