// Stand-in for ExoPlayer's ExtractorOutput (ExoPlayer is not served): the receiver of an extractor's tracks
// (unnamed/Extractor, unnamed/PlaybackListener); the copies call none of its members.
package com.google.android.exoplayer2.extractor;

public interface ExtractorOutput {
}
