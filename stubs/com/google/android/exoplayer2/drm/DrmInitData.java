// Stand-in for ExoPlayer's DrmInitData (ExoPlayer is not served): DRM data of a format; the copies pass none.
package com.google.android.exoplayer2.drm;

public final class DrmInitData {
}
