package com.library.gpuimage;

/**
 * A filter group that saves the intermediate frame buffers between its filters. On the CPU every
 * group already runs its filters over one pixel buffer, so it works as its base does.
 */
public class GPUImageFilterGroupOptimize extends GPUImageFilterGroup {
}
