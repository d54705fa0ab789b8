/*
 * Combines GPUImageFilters into one filter. filterPixels flattens nested groups through
 * getMergedFilters and applies each leaf filter, in insertion order, to the same ARGB array in
 * place. destroy reaches only the direct children. getChangeCount adds the group's own count, its
 * children's counts and the counts of filters already removed.
 */
package com.library.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another over the same picture, in the order they were added; a group
 * within the group runs its own filters in its place.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Sum of the change counts of removed filters. Because of it, the group's total does not fall
     * when a filter leaves.
     */
    private int removedChangeCount;

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
        onParametersChanged();
    }

    public void removeFilter(GPUImageFilter filter) {
        // Only a filter that was actually present is counted and signalled; removing an absent
        // filter does nothing.
        if (filters.remove(filter)) {
            removedChangeCount += filter.getChangeCount();
            onParametersChanged();
        }
    }

    public List<GPUImageFilter> getFilters() {
        // Returns the live list, not a copy, so edits made through it skip onParametersChanged.
        return filters;
    }

    /**
     * The filters with every nested group replaced by its own filters, in the order they run.
     */
    public List<GPUImageFilter> getMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                merged.addAll(((GPUImageFilterGroup) filter).getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        return merged;
    }

    @Override
    protected void filterPixels(int[] argb, int width, int height) {
        // Rebuilds the flattened list on every call. Each filter edits argb in place, so later
        // filters see the results of earlier ones.
        for (GPUImageFilter filter : getMergedFilters()) {
            filter.filterPixels(argb, width, height);
        }
    }

    @Override
    public void destroy() {
        for (GPUImageFilter filter : filters) {
            // A nested group destroys its own children through this same override.
            filter.destroy();
        }
    }

    @Override
    int getChangeCount() {
        int count = super.getChangeCount() + removedChangeCount;
        for (GPUImageFilter filter : filters) {
            count += filter.getChangeCount();
        }
        return count;
    }
}
