package com.library.gpuimage;

/**
 * A filter that a filter pack supplies: its display name and the preview icon in the pack's
 * resources.
 */
public interface IPluginFilter {
    String getFilterName();

    /**
     * A drawable id in the filter pack's resources, not in this library's.
     */
    int getPreviewIconId();
}
