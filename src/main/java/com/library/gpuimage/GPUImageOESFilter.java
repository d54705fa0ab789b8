package com.library.gpuimage;

/**
 * The base filter for frames from the camera's external (OES) texture; without GL, frames come in
 * as plain pixels, so it leaves them as they are, like its base.
 */
public class GPUImageOESFilter extends GPUImageFilter {
}
