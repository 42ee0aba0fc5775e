/*
 * Stand-in for the old ExoPlayer 2 SimpleExoPlayer, written from the app's caller
 * (VideoPlayerActivity). A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 * prepare() goes to STATE_BUFFERING, checks on a background thread that the source can be opened
 * (the file exists, or the server answers), then goes to STATE_READY on the main thread, or back to
 * STATE_IDLE when it cannot be opened. setPlayWhenReady only stores the flag. release() drops a
 * pending preparation and goes back to STATE_IDLE, as ExoPlayer's release does.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int preparation;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void prepare(final MediaSource mediaSource) {
        final int current = ++preparation;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        playbackState = STATE_BUFFERING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean available = mediaSource.isAvailable(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == preparation) {
                            playbackState = available ? STATE_READY : STATE_IDLE;
                        }
                    }
                });
            }
        }, "SimpleExoPlayer-prepare").start();
    }

    public void release() {
        ++preparation;
        playbackState = STATE_IDLE;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }
}
