/*
 * Holds at most one MediaPlayer at a time: setup releases the previous one before building the
 * next, and detaching releases it too. The Surface is created and dropped by the TextureView
 * callbacks, and whichever of setup and onSurfaceTextureAvailable runs second hands it to the
 * player, so the order of the two does not matter. Errors from the player and from setup itself
 * both reach the listener through reportError.
 */
package com.library.frameviedoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Plays a video Uri through a MediaPlayer onto a TextureView. The player prepares as soon as setup is
 * called and draws once the view's surface exists; the listener hears of the prepared player (which it
 * starts) or of an error. Detaching releases the player.
 */
public class FrameVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    /**
     * Null before setup and after release; every use below checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only while the TextureView's surface texture exists, so setup can give a new player a
     * surface that is already there.
     */
    private Surface surface;
    private FrameVideoViewListener listener;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        this.listener = listener;
    }

    public void setup(Uri uri) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(mp, "video error " + what + "/" + extra);
                // Returning true marks the error as handled, so the player does not go on to
                // report completion.
                return true;
            }
        });
        try {
            // The player can prepare only once its data source is set; prepareAsync returns at
            // once, and the outcome arrives later in onPrepared or onError.
            player.setDataSource(getContext(), uri);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // A null exception message reaches the listener as the text "null".
            reportError(player, String.valueOf(e.getMessage()));
        }
    }

    private void reportError(final MediaPlayer player, final String message) {
        // posted: setup runs before the caller has set its listener
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(player, message);
                }
            }
        });
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            // The player stops drawing into the surface before the surface is released below.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
