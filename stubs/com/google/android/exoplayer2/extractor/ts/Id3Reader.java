// Stand-in for ExoPlayer's Id3Reader (ExoPlayer is not served): an elementary stream reader; plain, it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class Id3Reader implements ElementaryStreamReader {
}
