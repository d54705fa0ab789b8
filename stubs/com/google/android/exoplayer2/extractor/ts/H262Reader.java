// Stand-in for ExoPlayer's H262Reader (ExoPlayer is not served): an elementary stream reader; plain, it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class H262Reader implements ElementaryStreamReader {
}
