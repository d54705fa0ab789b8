// Stand-in for ExoPlayer's SubtitleDecoder (ExoPlayer is not served): a decoder fed input buffers and drained of
// output buffers, as unnamed/SimpleSubtitleDecoder implements it.
package com.google.android.exoplayer2.text;

public interface SubtitleDecoder {
    SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException;

    void queueInputBuffer(SubtitleInputBuffer inputBuffer) throws SubtitleDecoderException;

    SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException;

    void setPositionUs(long positionUs);

    void flush();

    void release();
}
