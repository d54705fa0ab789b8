// Stand-in for ExoPlayer's RendererConfiguration (ExoPlayer is not served): a renderer's configuration, compared
// by unnamed/PeriodHolder.
package com.google.android.exoplayer2;

public final class RendererConfiguration {
}
