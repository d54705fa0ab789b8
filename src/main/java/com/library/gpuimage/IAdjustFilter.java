package com.library.gpuimage;

/**
 * A filter with one adjustable value (such as its intensity) between a minimum and a maximum; the
 * filter panels show a seek bar for it.
 */
public interface IAdjustFilter {
    /**
     * Lies between getMinValue() and getMaxValue(), the ends of the seek bar.
     */
    float getFilterValue();

    float getMinValue();

    float getMaxValue();

    void setFilterValue(float value);
}
