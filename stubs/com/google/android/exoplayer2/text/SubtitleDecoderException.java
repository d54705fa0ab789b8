// Stand-in for ExoPlayer's SubtitleDecoderException (ExoPlayer is not served): a subtitle that cannot be decoded.
package com.google.android.exoplayer2.text;

public class SubtitleDecoderException extends Exception {
}
