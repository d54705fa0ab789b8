// Stand-in for ExoPlayer's CeaOutputBuffer (ExoPlayer is not served): an output buffer of the CEA decoder copy
// unnamed/SimpleSubtitleDecoder, which gives each buffer itself as owner. In package unnamed because that copy is
// package-private there.
package unnamed;

import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

final class CeaOutputBuffer extends SubtitleOutputBuffer {
    private final SimpleSubtitleDecoder owner;

    CeaOutputBuffer(SimpleSubtitleDecoder owner) {
        this.owner = owner;
    }
}
