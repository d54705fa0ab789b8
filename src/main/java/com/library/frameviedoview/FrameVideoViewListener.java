/*
 * FrameVideoView's callbacks: a prepared player to start, or an error.
 */
package com.library.frameviedoview;

import android.media.MediaPlayer;

public interface FrameVideoViewListener {

    void onPrepared(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, String errorMsg);
}
