package com.library.gpuimage;

/**
 * The base filter, which leaves the picture as it is ("Original"). Only what the resource packs
 * need so far: the camera and editor work gives the package its pixel work (on the CPU).
 */
public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
