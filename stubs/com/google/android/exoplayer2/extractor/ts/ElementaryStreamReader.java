// Stand-in for ExoPlayer's ElementaryStreamReader (ExoPlayer is not served): the reader of one elementary stream
// inside a PES payload; the readers here are plain stand-ins that parse nothing.
package com.google.android.exoplayer2.extractor.ts;

/**
 * This declares no methods, unlike ExoPlayer's, which declares seek, createTracks, packetStarted,
 * consume and packetFinished.
 */
public interface ElementaryStreamReader {
}
