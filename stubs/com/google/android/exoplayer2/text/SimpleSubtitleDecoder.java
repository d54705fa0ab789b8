// Stand-in for ExoPlayer's SimpleSubtitleDecoder (ExoPlayer is not served): base of a decoder that turns one sample's
// bytes into a subtitle (unnamed/DvbSubtitleDecoder); plain, it holds only its name.
package com.google.android.exoplayer2.text;

public abstract class SimpleSubtitleDecoder {
    private final String name;

    protected SimpleSubtitleDecoder(String name) {
        this.name = name;
    }

    protected abstract Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException;
}
